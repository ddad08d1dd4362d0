/*
 * Replaces Timber's default class-name tag with the calling file and line number.
 */
package com.torrodor.pprobot.other;

import android.os.Build;

import timber.log.Timber;

public final class DebugLoggerTree extends Timber.DebugTree
{
    private static final int MAX_TAG_LENGTH = 23;

    @Override
    protected String createStackElementTag(final StackTraceElement element)
    {
        String tag = "(" + element.getFileName() + ":" + element.getLineNumber() + ")";

        if (tag.length() > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // Android before N limits tags to 23 characters, so the 24-character
            // "(CourseActivity.java:42)" is cut to "(CourseActivity.java:42" there.
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }

        return tag;
    }
}
