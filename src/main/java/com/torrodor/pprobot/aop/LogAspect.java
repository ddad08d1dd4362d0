/*
 * Around advice that traces annotated methods and constructors with Timber. It logs one debug line
 * on entry with the arguments. It logs one line on exit with the elapsed milliseconds and, for
 * non-void methods, the result.
 */
package com.torrodor.pprobot.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * desc   : Debug 日志切面
 */
@Aspect
public class LogAspect {

    /** Logs the call with its arguments, runs it once, then logs the time it took and what it returned. */
    @Around("(execution(* *(..)) || execution(*.new(..))) && @annotation(log)")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Log log) throws Throwable {
        Signature signature = joinPoint.getSignature();
        String className = signature.getDeclaringType().getSimpleName();
        // Constructors have no MethodSignature, so they are shown by class name alone.
        String name = signature instanceof MethodSignature ? className + "." + signature.getName() : className;
        StringBuilder builder = new StringBuilder("\u21E2 ").append(name).append("(");
        Object[] args = joinPoint.getArgs();
        for (int i = 0; i < args.length; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            // Each argument is appended through String.valueOf, so null shows as "null". For
            // Foo.bar(1, "a") the line reads Foo.bar(1, a) after the prefix.
            builder.append(args[i]);
        }
        // Timber applies a tag to the next log call only, so the tag is set again before the exit
        // line.
        Timber.tag(log.value());
        Timber.d("%s)", builder);

        long startNanos = System.nanoTime();
        // If the method throws, no exit line is logged and the exception passes through to the
        // caller.
        Object result = joinPoint.proceed();
        long tookMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);

        StringBuilder exit = new StringBuilder("\u21E0 ").append(name).append(" [").append(tookMillis).append("ms]");
        if (signature instanceof MethodSignature && ((MethodSignature) signature).getReturnType() != void.class) {
            exit.append(" = ").append(result);
        }
        Timber.tag(log.value());
        Timber.d("%s", exit);
        return result;
    }
}
