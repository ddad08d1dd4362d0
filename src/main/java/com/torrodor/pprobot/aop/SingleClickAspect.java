/*
 * Around advice that drops repeated clicks on annotated methods. A call is identified by its full
 * class name, method name and argument strings, and compared with the last accepted call.
 */
package com.torrodor.pprobot.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import timber.log.Timber;

/**
 * desc   : 防重复点击切面
 */
@Aspect
public class SingleClickAspect {

    /** 最近一次点击的时间 */
    private long mLastTime;

    /** 最近一次点击的标记 */
    private String mLastTag;

    /**
     * A click with the same tag ("Class.method(arg, ...)") as the last accepted one, sooner than
     * value() milliseconds after it, is dropped. Only accepted clicks update time and tag.
     */
    @Around("execution(@com.torrodor.pprobot.aop.SingleClick * *(..)) && @annotation(singleClick)")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, SingleClick singleClick) throws Throwable {
        Signature signature = joinPoint.getSignature();
        StringBuilder builder = new StringBuilder(signature.getDeclaringType().getName() + "." + signature.getName());
        builder.append("(");
        Object[] args = joinPoint.getArgs();
        for (int i = 0; i < args.length; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            builder.append(args[i]);
        }
        String tag = builder.append(")").toString();
        long currentTimeMillis = System.currentTimeMillis();
        // With value() 1000, a click at 5000 is accepted, the same click at 5600 is dropped (600 <
        // 1000), and one at 6200 is accepted. A call with a different tag always runs. The state
        // lives in the one aspect instance, so a click on another method in between resets the
        // tag.
        if (currentTimeMillis - mLastTime < singleClick.value() && tag.equals(mLastTag)) {
            Timber.tag("SingleClick");
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), tag);
            return;
        }
        mLastTime = currentTimeMillis;
        mLastTag = tag;
        joinPoint.proceed();
    }
}
