/*
 * Reads a medicine label from a bitmap with ML Kit's Chinese text recognizer and turns the text
 * into a DosageBean, filling gaps from a drug-data search. init must run before
 * startIdentifyDosageBean, since the shared recognizer is created there. Recognition runs
 * asynchronously; on success, parsing and any blocking HTTP search run on a new thread. The
 * callback gets the bean, or null when recognition fails or finds no text. When name, dose, unit
 * or daily count is missing, the best-scoring search result by character-set similarity replaces
 * the parsed values.
 */
package com.bradanix.medicinemanager.ai;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.bradanix.medicinemanager.http.HttpUtil;
import com.bradanix.medicinemanager.interfaces.VisionCallback;
import com.bradanix.medicinemanager.util.GsonUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageIdentifyPresenter {
    /**
     * Shared by all calls and null until init runs.
     */
    private static TextRecognizer recognizer;
    private static Gson gson = new Gson();

    public static void init() {
        recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
    }


    public static void startIdentifyDosageBean(Bitmap bitmap, VisionCallback<DosageBean> callBack) {
        // Rotation 0 means the bitmap is treated as already upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        recognizer.process(image)
                .addOnSuccessListener(visionText -> {
                    if (visionText == null || visionText.getText().isEmpty()) {
                        // This null can arrive on the Task listener's thread while the bean below
                        // arrives on a worker thread, so callers must not assume one thread for
                        // onResult.
                        callBack.onResult(null);
                        return;
                    }
                    // The drug search is a synchronous network call, so it runs off the listener's
                    // thread.
                    new Thread(() -> {
                        DosageBean bean = TextParsingPresenter.TextParsingObj(visionText);
                        String guoyaoZhunzhi = bean.getGuoyaoZhunzhi();
                        int searchType;
                        if (guoyaoZhunzhi != null && !guoyaoZhunzhi.isEmpty()) {
                            // Type 0 searches by the parsed guoyaoZhunzhi and type 1 by the drug
                            // name; guoyaoZhunzhi is preferred whenever it was found.
                            searchType = 0;
                        } else {
                            searchType = 1;
                        }
                        String drugName = bean.getDrugName();
                        String oneDayCount = bean.getOneDayCount();
                        String dosageUnit = bean.getDosageUnit();
                        String drugDosage = bean.getDrugDosage();
                        // The search runs only when at least one of the four values is null or
                        // empty; a bean with all four present is returned exactly as parsed.
                        if (drugName == null || drugName.isEmpty() || oneDayCount == null || oneDayCount.isEmpty() || dosageUnit == null || dosageUnit.isEmpty() || drugDosage == null || drugDosage.isEmpty()) {
                            ShuMaiDosageBean shuMaiDataObj = null;
                            if (searchType != 0) {
                                if (drugName != null && !drugName.isEmpty()) {
                                    // With neither a guoyaoZhunzhi nor a name there is no key, so
                                    // shuMaiDataObj stays null and the bean goes back unchanged.
                                    shuMaiDataObj = drugDataSearchByName(drugName, 1, searchType, false);
                                }
                            } else {
                                // The search type tells the server which field the key is; all
                                // results are scored alike.
                                shuMaiDataObj = drugDataSearchByName(guoyaoZhunzhi, 1, searchType, false);
                            }
                            if (shuMaiDataObj != null) {
                                List<ShuMaiDosageBean.DrugList> shuMaiList = shuMaiDataObj.getDrugList();
                                if (shuMaiList != null && !shuMaiList.isEmpty()) {
                                    for (ShuMaiDosageBean.DrugList data : shuMaiList) {
                                        //                          比较的名字                  检测到的名字            比较的准字            检测到的准字
                                        double similarity = calculateJaccardSimilarity(data.getDrugName(), drugName, data.getPzwh().replace("国药准字", ""), guoyaoZhunzhi);
                                        data.setSimilarity(similarity);
                                    }
                                    // Sorted by score from highest to lowest, so index 0 is the
                                    // best match; List.sort is stable, so ties keep their server
                                    // order.
                                    shuMaiList.sort((o1, o2) -> o2.getSimilarity().compareTo(o1.getSimilarity()));
                                    ShuMaiDosageBean.DrugList maxSimilarityData = shuMaiList.get(0);
                                    // For example, a parsed name with characters {a,b,c} against a
                                    // record with {a,b,d} scores 2/4 = 0.5 and is accepted, while
                                    // a score of exactly 0.4 is rejected.
                                    if (maxSimilarityData.getSimilarity() > 0.4) {
                                        String synYfyl = maxSimilarityData.getYfyl();
                                        bean.setAllDataObj(maxSimilarityData);
                                        bean.setDrugName(maxSimilarityData.getDrugName());
                                        bean.setYfyl(synYfyl);
                                        // Unit, dose and daily count are all derived again from
                                        // the matched record's yfyl text, replacing even the
                                        // parsed values that were present.
                                        bean.setDosageUnit(TextParsingPresenter.doseUnitParsing(synYfyl));
                                        bean.setDrugDosage(TextParsingPresenter.doseParsingReturn(synYfyl));
                                        bean.setOneDayCount(TextParsingPresenter.oneDayCountParsingReturn(synYfyl));
                                    }
                                }
                            }
                        }
                        // Called once per recognized image, whether or not a match was applied.
                        callBack.onResult(bean);
                    }).start();
                })
                .addOnFailureListener(
                        e -> callBack.onResult(null));
    }

    /**
     * Scores each pair as shared distinct characters over all distinct characters and returns the
     * larger of the name and code scores. For example, "abc" and "abd" give 2/4 = 0.5. A null
     * string counts as an empty set; if both strings of a pair are empty the division is 0/0,
     * which gives NaN, and Math.max returns NaN when either score is NaN.
     */
    private static double calculateJaccardSimilarity(String name1, String name2, String zhunzhi1, String zhunzhi2) {
        Set<Character> nameset1 = new HashSet<>();
        Set<Character> nameset2 = new HashSet<>();
        Set<Character> zhunzhiset1 = new HashSet<>();
        Set<Character> zhunzhiset2 = new HashSet<>();
        if (name1 != null) {
            for (char c : name1.toCharArray()) {
                nameset1.add(c);
            }
        }
        if (name2 != null) {
            for (char c : name2.toCharArray()) {
                nameset2.add(c);
            }
        }
        if (zhunzhi1 != null) {
            for (char c : zhunzhi1.toCharArray()) {
                zhunzhiset1.add(c);
            }
        }
        if (zhunzhi2 != null) {
            for (char c : zhunzhi2.toCharArray()) {
                zhunzhiset2.add(c);
            }
        }

        Set<Character> nameunionSet = new HashSet<>(nameset1);
        nameunionSet.addAll(nameset2);

        Set<Character> nameintersection = new HashSet<>(nameset1);
        nameintersection.retainAll(nameset2);

        double nameSimilarity = (double) nameintersection.size() / nameunionSet.size();

        Set<Character> zhunzhiunionSet = new HashSet<>(zhunzhiset1);
        zhunzhiunionSet.addAll(zhunzhiset2);

        Set<Character> zhunzhiintersection = new HashSet<>(zhunzhiset1);
        zhunzhiintersection.retainAll(zhunzhiset2);

        double zhunzhiSimilarity = (double) zhunzhiintersection.size() / zhunzhiunionSet.size();

        return Math.max(nameSimilarity, zhunzhiSimilarity);
    }

    /**
     * Blocks on the HTTP call, so it must run off the main thread. It reads the whole response
     * body as a string, parses it with GsonUtil and returns the inner data object, or null on
     * IOException.
     */
    public static ShuMaiDosageBean drugDataSearchByName(String key, int page, int searchType, boolean external) {
        try {
            return GsonUtil.fromJsonObject(HttpUtil.INSTANCE.drugDataSyncSearchByName(key, page, searchType, external).body().string(), ShuMaiDosageBean.class).getData();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
