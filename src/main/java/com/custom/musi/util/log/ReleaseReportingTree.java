/*
 * Replaces DebugTree's logging with an empty method, so release builds log nothing.
 */
package com.custom.musi.util.log;

import timber.log.Timber;

/**
 * 发布版本使用的日志树：重写DebugTree中log()方法，不输出任何日志。
 */
public class ReleaseReportingTree extends Timber.DebugTree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }

}
