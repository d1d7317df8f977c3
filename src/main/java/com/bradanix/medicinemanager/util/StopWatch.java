/*
 * Times named steps of one run and prints them to logcat under the tag given to begin. begin
 * resets the state, each split records the time since the previous split (or since begin for the
 * first one), and writeLog prints every interval with its share of the total and ends the run. All
 * state is static, so only one run is tracked at a time.
 */
package com.bradanix.medicinemanager.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StopWatch {
    private static final List<TaskBean> taskBeanList = new ArrayList<>();
    private static boolean isBegin;
    private static long startTime;
    private static long splitTime;
    private static String taskName;

    public static void begin(String name) {
        isBegin = true;
        taskName = name;
        startTime = System.currentTimeMillis();
        splitTime = 0;
        taskBeanList.clear();
        // The "begin" marker has 0 ms and is printed as just its name.
        taskBeanList.add(new TaskBean(0, "begin"));
    }

    public static void split(String name) {
        if (isBegin) {
            // splitTime is 0 before the first split and holds a timestamp afterwards. For example,
            // begin at 1000, split at 1300 records 300, and split at 1450 records 150.
            if (splitTime == 0) {
                splitTime = System.currentTimeMillis() - startTime;
            } else {
                splitTime = System.currentTimeMillis() - splitTime;
            }
            TaskBean taskBean = new TaskBean(splitTime, name);
            taskBeanList.add(taskBean);
            // Stores the current timestamp for the next split to measure from.
            splitTime = System.currentTimeMillis();
        }
    }

    public static void writeLog() {
        if (isBegin) {
            long sumTime = System.currentTimeMillis() - startTime;
            for (TaskBean bean : taskBeanList) {
                long time = bean.getTime();
                String msg;
                if ("begin".equals(bean.getTaskName())) {
                    msg = bean.getTaskName();
                } else {
                    // Share is the interval over the total time since begin, rounded to a whole
                    // percent; for example 150 of 600 ms gives 25.
                    msg = String.format("   %d ms, %s%%, %s", time, Math.round(((double) time / sumTime) * 100), bean.getTaskName());
                }
                Log.d(taskName, msg);
            }
            Log.d(taskName, String.format("end 总耗时: %d ms", sumTime));
        } else {
            Log.d("StopWatch", "请先调用 StopWatch.begin(String task)");
        }
        // Runs even without a prior begin, so the run always ends here and a second writeLog only
        // logs the reminder.
        isBegin = false;
        taskBeanList.clear();
    }

    static class TaskBean {
        private long time;
        private String taskName;

        public TaskBean(long time, String taskName) {
            this.time = time;
            this.taskName = taskName;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }
    }
}
