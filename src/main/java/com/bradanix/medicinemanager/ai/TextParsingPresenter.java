/*
 * Turns ML Kit OCR text from a medicine package or leaflet into a DosageBean holding name,
 * approval code, dose, dose unit, times per day and a meal-timing note. TextParsingObj visits
 * every recognized line in block order and runs the private parsers on it. Each parser writes into
 * the static resultMap with putIfAbsent, so the first line that yields a key wins. A missing name
 * is then sought by suffix over lines sorted tallest first, then from any longer unused line, and
 * a missing approval code is sought in the joined text. The public doseUnitParsing,
 * doseParsingReturn and oneDayCountParsingReturn apply the same rules to one string and return the
 * value without using the map.
 */
package com.bradanix.medicinemanager.ai;

import android.graphics.Point;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParsingPresenter {
    /**
     * Sentinel returned by drugDosageParsing for lines without a dosage label; it contains none of
     * the count, day or precaution words, so the later parsers record nothing from such lines.
     */
    public static final String NO_KEYWORD = "error";
    /**
     * Regex alternation of the name labels plus colon, brackets, Chinese full stop and commas, all
     * deleted from a labelled name line before the name is taken.
     */
    public static final String DRUG_NAME_LABEL_REGEX = "通用名称|药品名称|药物名称|产品名称|商品名称|:|【|】|。|，|,";
    public static final String[] DRUG_NAME_KEYWORDS_LIST = {"通用名称", "药品名称", "药物名称", "产品名称", "商品名称"};
    /**
     * Joined with | into a regex; a line counts as a name when a run of Chinese characters ends in
     * one of these.
     */
    public static final String[] DRUG_NAME_SUFFIX_LIST = {"胶囊", "颗粒", "片", "丸", "液", "剂", "浆", "膏", "粉", "散", "素"};
    /**
     * The longer label comes first so that "用法用量" is removed whole; removing "用法" first would
     * leave "用量" behind.
     */
    public static final String[] DOSAGE_KEYWORDS = {"用法用量", "用法", "食用方法"};
    public static final String[] PRECAUTIONS_KEYWORDS = {"饭前", "饭后", "空腹"};
    /**
     * Order matters because the first unit present in the line wins, so "mg" is tried before "g"
     * and "10mg" keeps the unit "mg".
     */
    public static final String[] UNIT_LIST = { "片","剂","丸","粒","克","ml","袋","mg","毫升","g","瓶","滴" };
    /**
     * A bare "次" comes last as a catch-all after the more specific per-intake words.
     */
    public static final String[] COUNT_LIST = {"一次", "每次", "1次", "次",};
    public static final String[] DAY_LIST = {"一日", "每日", "一天", "每天", "1天", "1日"};
    public static final String[] AMOUNT_LIST = {"包装"};
    /**
     * Parallel to ARABIC_NUMERALS by index; both must keep the same length and order for
     * numberTranslation.
     */
    public static final String[] NUMBER = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    public static final String[] ARABIC_NUMERALS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9","10"};
    /**
     * Range separators; "一" doubles as a numeral, which is why callers only cut at a separator
     * found after position 0.
     */
    public static final String[] SYMBOL = { "~", "～", "-", "—", "一", "至" };

    /**
     * Shared by all calls and keyed by Chinese labels; TextParsingObj clears it first, and the
     * private parsers fill it with putIfAbsent, so the first value found per key is kept.
     */
    private static final HashMap<String, String> resultMap = new HashMap<>();

    /**
     * Each line is parsed as soon as it is read and also kept with its height, because the two
     * name fallbacks need the full set of lines.
     */
    public static DosageBean TextParsingObj(Text visionText) {
        List<Text.TextBlock> blocks = visionText.getTextBlocks();
        List<TextLineDataBean> textLines = new ArrayList<>(); //储存所有行
        resultMap.clear();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) {
            for (Text.Line line : blocks.get(i).getLines()) {
                // Lines are joined with no separator, so an approval code split over two lines
                // becomes contiguous again in allText.
                stringBuilder.append(line.getText());    //directly add String to StringBuilder

                //去掉引号
                String lineData = line.getText().trim().replaceAll("['\"\"]", "");
                Point[] cornerPoints = line.getCornerPoints();
                // The line height: bottom-left y minus top-left y of the corner points.
                int lineHeight = cornerPoints[3].y - cornerPoints[0].y;
                textLines.add(new TextLineDataBean(lineHeight, lineData));

                drugNameParsing(lineData);
                guoyaoZhunzi(lineData);
                // From here lineData is either the line with its dosage label removed or
                // NO_KEYWORD, so the dose, count and precaution parsers act only on dosage lines,
                // while the name and code parsers above see the original line.
                lineData = drugDosageParsing(lineData);
                doseParsing(lineData);
                oneDayCountParsing(lineData);
                precautionsParsing(lineData);
            }
        }
        ////////以上进行提取
        //按行高从大到小排序
        Collections.sort(textLines, (o1, o2) -> o2.getLineHeight().compareTo(o1.getLineHeight()));
        for (TextLineDataBean textLine : textLines) {
            drugNameParsingTwo(textLine.getLineData());
        }

        //仍无药品名称时，取未被使用过的行中的汉字作为药品名称
        for (TextLineDataBean textLine : textLines) {
            String data = textLine.getLineData();
            // Skips lines already stored as some result and lines of three characters or fewer;
            // the first remaining line in height order wins, even one with no Chinese characters,
            // which stores an empty name.
            if (!resultMap.containsValue(data) && data.length()>3) {
                if (data.contains("说明书")) {
                    data = data.replace("说明书","");
                }
                // For example "维生素C片说明书" becomes "维生素C片", and the loop below keeps only "维生素片".
                Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
                Matcher matcher = pattern.matcher(data);
                //创建用来拼接字符的字符串拼接对象
                StringBuilder builder = new StringBuilder();
                //查找满足条件的字符
                while (matcher.find()) builder.append(matcher.group());

                resultMap.putIfAbsent("药品名称", builder.toString());
            }
        }


        String allText = stringBuilder.toString();
        // Retries on the joined text only when no single line held the code.
        if (!resultMap.containsKey("国药准字")) {
            guoyaoZhunzi(allText);
        }

        DosageBean dosageBean = new DosageBean();
        dosageBean.setAllData(allText.replaceAll("['\"\"]", ""));
        dosageBean.setDrugName(resultMap.get("药品名称"));
        dosageBean.setGuoyaoZhunzhi(resultMap.get("国药准字"));
        dosageBean.setDrugDosage(resultMap.get("药品剂量"));
        String dosageUnit = resultMap.get("剂量单位");
        // Only the unit is defaulted to an empty string; the other fields receive null when their
        // key was never stored.
        dosageBean.setDosageUnit(dosageUnit != null ? dosageUnit : "");
        dosageBean.setOneDayCount(resultMap.get("每日次数"));
        dosageBean.setPrecautions(resultMap.get("注意事项"));
        return dosageBean;
    }


    private static void guoyaoZhunzi(String lineData) {
        // Requires the label, one uppercase letter and exactly eight digits; for example
        // "国药准字H12345678" is stored as "H12345678" once the Chinese label is stripped as
        // non-alphanumeric.
        Pattern pattern = Pattern.compile("国药准字[A-Z]\\d{8}");
        Matcher matcher = pattern.matcher(lineData);
        if (matcher.find()) {
            String s = matcher.group().replaceAll("[^a-zA-Z0-9]", "");
            resultMap.putIfAbsent("国药准字", s);
        }
    }

    /**
     * 取药品名称
     */
    private static void drugNameParsing(String lineData) {
        for (String keyword : DRUG_NAME_KEYWORDS_LIST) {
            if (lineData.contains(keyword)) {
                // For example "【通用名称】阿莫西林胶囊" becomes "阿莫西林胶囊". The length test runs on this
                // stripped text before the Chinese-only filter, so a label followed only by Latin
                // letters passes and stores an empty name.
                lineData = Pattern.compile(DRUG_NAME_LABEL_REGEX).matcher(lineData).replaceAll("").trim();
                if (lineData.length() >= 3) {
                    Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
                    Matcher matcher = pattern.matcher(lineData);
                    //创建用来拼接字符的字符串拼接对象
                    StringBuilder builder = new StringBuilder();
                    //查找满足条件的字符
                    while (matcher.find()) builder.append(matcher.group());

                    resultMap.putIfAbsent("药品名称", builder.toString());
                    // Stops after the first qualifying keyword even if a name was already stored;
                    // a shorter remainder falls through, but it no longer holds any label, so no
                    // later keyword matches.
                    return;
                }
            }
        }
    }

    private static void drugNameParsingTwo(String lineData) {
        //所有的结尾的字符串
        String regexEnd = String.join("|", DRUG_NAME_SUFFIX_LIST);
        // Uses the same CJK range as the other name patterns; greedy matching backtracks to the
        // last suffix inside the first qualifying run, so "感冒灵颗粒" matches whole.
        Pattern pattern = Pattern.compile("[一-龥]+(" + regexEnd + ")");
        Matcher matcher = pattern.matcher(lineData);
        System.out.println("WRYCHH " + lineData);
        // More than three characters are required, so a three-character name such as "止咳片" is
        // rejected.
        if (matcher.find() && matcher.group().length() > 3){
            resultMap.putIfAbsent("药品名称", matcher.group());
        }
    }

    /**
     * 取药品用法
     */
    private static String drugDosageParsing(String lineData) {

        for (String keyword : DOSAGE_KEYWORDS) {
            // Only the first matching keyword is removed; for example "用法用量：口服，一次2片，一日3次" becomes
            // "：口服，一次2片，一日3次".
            if (lineData.contains(keyword)) {
                lineData = lineData.replace(keyword, "");
                return lineData;
            }
        }
        return NO_KEYWORD;
    }

    /**
     * 取药品剂量
     */
    private static void doseParsing(String lineData) {

        // Every count word found in the line is tried with every unit found anywhere in it;
        // lineData is overwritten on the first successful cut, so later pairs test only that
        // fragment, and putIfAbsent keeps the first dose.
        for (String count : COUNT_LIST) {
            if (lineData.contains(count)) {
                for (String unit : UNIT_LIST) {
                    if (lineData.contains(unit)) {
                        // Begins after the first occurrence of the count word, which for "次" may
                        // lie inside another word.
                        int beginIndex = lineData.indexOf(count) + count.length();
                        // If the unit is absent after the count, indexOf returns -1 and end
                        // becomes unit.length() - 1, which the begin < end check then rejects,
                        // leaving the line whole for the next unit.
                        int endIndex = lineData.indexOf(unit, beginIndex) + unit.length();

                        if (beginIndex < endIndex && beginIndex != -1) {
                            // For example "：口服，一次0.5g，一日3次" with count "一次" and unit "g" cuts to
                            // "0.5g".
                            lineData = lineData.substring(beginIndex, endIndex);

                            // Takes the whole unit, so two-char units like "ml" stay two chars.
                            String substring = lineData.substring(lineData.length() - unit.length());
                            resultMap.putIfAbsent("剂量单位", substring);

                            for (String symbol : SYMBOL) {
                                // Cuts a range at its separator so the lower bound is kept, e.g.
                                // "1~2片" becomes "1"; a leading "一" is the number, not a separator.
                                if (lineData.indexOf(symbol) > 0) {    //处理一次一片至两片
                                    int index = lineData.indexOf(symbol);
                                    lineData = lineData.substring(0, index);
                                }
                            }
                            // Converts only when the whole string is one Chinese numeral, so the
                            // unit is removed first: "一片" becomes "1".
                            lineData = numberTranslation(lineData.replace(unit, ""));
                            // Keeps only digits and dots, so "0.5" survives, while a numeral
                            // outside 零 to 十, such as "两", leaves an empty dose.
                            Pattern pattern = Pattern.compile("\\d+|\\.");
                            Matcher matcher = pattern.matcher(lineData);
                            //创建用来拼接字符的字符串拼接对象
                            StringBuilder builder = new StringBuilder();
                            //查找满足条件的字符
                            while (matcher.find()) {
                                builder.append(matcher.group());
                            }
                            resultMap.putIfAbsent("药品剂量", builder.toString());
                        }
                    }
                }
            }
        }

    }

    /**
     * 取药品剂量(单位)
     */
    public static String doseUnitParsing(String lineData) {

        // Uses the same count and unit cut as doseParsing but returns the unit of the first
        // successful cut, or "" when there is none; it reads no shared state.
        for (String count : COUNT_LIST) {
            if (lineData.contains(count)) {
                for (String unit : UNIT_LIST) {
                    if (lineData.contains(unit)) {
                        int beginIndex = lineData.indexOf(count) + count.length();
                        int endIndex = lineData.indexOf(unit, beginIndex) + unit.length();

                        if (beginIndex < endIndex && beginIndex != -1) {
                            lineData = lineData.substring(beginIndex, endIndex);
                            // Returns the full unit, so "ml" stays two chars.
                            return lineData.substring(lineData.length() - unit.length());
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 取药品剂量
     */
    public static String doseParsingReturn(String lineData) {

        // Uses the same dose rule as doseParsing but returns the value directly instead of storing
        // it, with "" when no count and unit pair cuts.
        for (String count : COUNT_LIST) {
            if (lineData.contains(count)) {
                for (String unit : UNIT_LIST) {
                    if (lineData.contains(unit)) {
                        int beginIndex = lineData.indexOf(count) + count.length();
                        int endIndex = lineData.indexOf(unit, beginIndex) + unit.length();

                        if (beginIndex < endIndex && beginIndex != -1) {
                            lineData = lineData.substring(beginIndex, endIndex);


                            for (String symbol : SYMBOL) {
                                if (lineData.indexOf(symbol) > 0) {    //处理一次一片至两片
                                    int index = lineData.indexOf(symbol);
                                    lineData = lineData.substring(0, index);
                                }
                            }

                            lineData = numberTranslation(lineData.replace(unit, ""));
                            Pattern pattern = Pattern.compile("\\d+|\\.");
                            Matcher matcher = pattern.matcher(lineData);
                            //创建用来拼接字符的字符串拼接对象
                            StringBuilder builder = new StringBuilder();
                            //查找满足条件的字符
                            while (matcher.find()) {
                                builder.append(matcher.group());
                            }
                            return builder.toString();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 取药品每日次数
     */
    private static void oneDayCountParsing(String lineData) {
        // For example "一日3次" gives "3", and "每日二至三次" gives "二至三", which is cut at "至" to "二" and
        // converted to "2". Other text between the day word and "次" is kept, so "每日服用3次" stores
        // "服用3".
        for (String time : DAY_LIST) {
            if (lineData.contains(time)) {
                int beginIndex = lineData.indexOf(time) + time.length();
                int endIndex = lineData.indexOf("次", beginIndex);
                // Needs at least one character between the day word and "次"; when "次" is missing,
                // indexOf gives -1 and the test fails.
                if (endIndex > beginIndex) {
                    lineData = lineData.substring(beginIndex, endIndex);
                    for (String symbol : SYMBOL) {
                        if (lineData.indexOf(symbol) > 0) {    //处理一次一片至两片
                            int index = lineData.indexOf(symbol);
                            lineData = lineData.substring(0, index);
                        }
                    }

                    lineData = numberTranslation(lineData);
                    resultMap.putIfAbsent("每日次数", lineData);
                }
            }
        }
    }

    /**
     * 取药品每日次数，结果超过两个字符时返回空串
     */
    public static String oneDayCountParsingReturn(String lineData) {
        for (String time : DAY_LIST) {
            if (lineData.contains(time)) {
                int beginIndex = lineData.indexOf(time) + time.length();
                int endIndex = lineData.indexOf("次", beginIndex);
                if (endIndex > beginIndex) {
                    lineData = lineData.substring(beginIndex, endIndex);
                    for (String symbol : SYMBOL) {
                        if (lineData.indexOf(symbol) > 0) {    //处理一次一片至两片
                            int index = lineData.indexOf(symbol);
                            lineData = lineData.substring(0, index);
                        }
                    }

                    lineData = numberTranslation(lineData);
                    // Rejects results longer than two characters, so "服用3" gives "" while "12"
                    // passes.
                    if (lineData.length() > 2) return "";
                    return lineData;

                }
            }
        }
        return "";
    }


    /**
     * 注意事项
     */
    private static void precautionsParsing(String lineData) {
        // Every keyword present is offered, but putIfAbsent keeps the first, so 饭前 wins over 饭后
        // within one line and an earlier line wins over later ones.
        for (String keyword : PRECAUTIONS_KEYWORDS) {
            if (lineData.contains(keyword)) {
                resultMap.putIfAbsent("注意事项", keyword);
            }
        }
    }


    /**
     * 获取一串字符串中数字
     * @param content 字符串
     */
    private static String getNumbers(String content){
        // Deletes every character that is not an ASCII digit; for example "共24粒" gives "24".
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(content);
        return matcher.replaceAll("").trim();
    }

    /**
     * 将中文数字转为阿拉伯数字 其他不变
     * 目前只有0-10
     * @param lineData 待转换的字符串
     */
    private static String numberTranslation(String lineData){

        // Converts only an exact whole-string match: "三" becomes "3" and "十" becomes "10", while
        // "十二" or "三片" come back unchanged.
        for (int i = 0; i < NUMBER.length; i++) {
            if (lineData.equals(NUMBER[i])) {
                lineData = ARABIC_NUMERALS[i];
            }
        }
        return lineData;
    }


}
