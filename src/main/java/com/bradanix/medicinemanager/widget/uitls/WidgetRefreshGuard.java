/*
 * Keeps a generation counter for each widget type and id. A refresh takes a token when it starts
 * and commits its results only if no newer refresh for the same widget has begun since. Different
 * ids use separate counters and locks.
 */
package com.bradanix.medicinemanager.widget.uitls;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以小部件 ID 为粒度处理刷新竞态，避免互不相关的微件相互丢弃刷新请求。
 */
public final class WidgetRefreshGuard {

    private static final ConcurrentHashMap<String, AtomicInteger> GENERATIONS = new ConcurrentHashMap<>();

    private WidgetRefreshGuard() {
    }

    /**
     * Starts a refresh. For example, if refresh A gets 1 and then refresh B gets 2, A's later
     * actIfCurrent with 1 does nothing.
     */
    public static int next(String type, int appWidgetId) {
        AtomicInteger generation = generation(type, appWidgetId);
        synchronized (generation) {
            return generation.incrementAndGet();
        }
    }

    /**
     * This read takes no lock, so the answer can be stale by the time the caller acts;
     * actIfCurrent checks and acts under one lock.
     */
    public static boolean isCurrent(String type, int appWidgetId, int token) {
        return generation(type, appWidgetId).get() == token;
    }

    /**
     * 在同一把锁内完成“代际仍匹配时提交结果”，避免检查与提交之间被后续刷新插入。
     */
    public static void actIfCurrent(String type, int appWidgetId, int token, Runnable action) {
        AtomicInteger generation = generation(type, appWidgetId);
        synchronized (generation) {
            if (generation.get() == token && action != null) {
                action.run();
            }
        }
    }

    /**
     * 用新的代际封存同微件的串行化刷新链，随后执行的本轮刷新可通过 {@link #isCurrent} 自我确认。
     */
    public static void bumpAndRun(String type, int appWidgetId, Runnable action) {
        AtomicInteger generation = generation(type, appWidgetId);
        synchronized (generation) {
            // Incrementing before running action invalidates every earlier token. Because action
            // runs under the lock, next and actIfCurrent for the same key wait until it returns.
            generation.incrementAndGet();
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * Keys look like "WidgetMedicateList:42". putIfAbsent gives concurrent first callers the same
     * counter, which the synchronized blocks rely on so they all lock one object.
     */
    private static AtomicInteger generation(String type, int appWidgetId) {
        String key = type + ":" + appWidgetId;
        AtomicInteger existing = GENERATIONS.get(key);
        if (existing != null) {
            return existing;
        }
        AtomicInteger created = new AtomicInteger();
        existing = GENERATIONS.putIfAbsent(key, created);
        return existing != null ? existing : created;
    }
}
