package com.soldelin.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** What the tests share: the replacement backend, waiting on the main looper, recorded calls. */
public class TestHost {
    /** The replacement backend, started as the start does, in a JVM of its own, for a test class. */
    public static TestRule backend() {
        return new ExternalResource() {
            private Process backend;

            @Override
            protected void before() throws Exception {
                backend = new ProcessBuilder("java", "@target/backend.args").redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/backend.log"))).start();
                for (int attempt = 0; ; attempt++) {
                    try (Socket socket = new Socket("localhost", 8443)) {
                        return;
                    } catch (IOException e) {
                        if (attempt == 200) {
                            throw e;
                        }
                        Thread.sleep(50);
                    }
                }
            }

            @Override
            protected void after() {
                backend.destroy();
                backend.onExit().join();
            }
        };
    }

    /** Runs the main looper until an item matches, then takes it out. */
    public static <T> T await(List<T> items, Predicate<T> match) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (items) {
                for (T item : items) {
                    if (match.test(item)) {
                        items.remove(item);
                        return item;
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Nothing matched in " + items);
        return null;
    }

    /** An implementation of the interface that records each call as {method name, arguments...}. */
    public static <T> T recorder(Class<T> type, List<Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>(Collections.singletonList(method.getName()));
            if (args != null) {
                Collections.addAll(call, args);
            }
            calls.add(call.toArray());
            return null;
        }));
    }

    public static Object[] awaitCall(List<Object[]> calls, String method) {
        return await(calls, call -> call[0].equals(method));
    }
}
