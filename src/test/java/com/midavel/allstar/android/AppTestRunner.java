package com.midavel.allstar.android;

import com.midavel.allstar.feed.FeedServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Robolectric with the feed stand-in started first: the server's classes stay outside the
 * sandboxes, so every test of this JVM talks to one server, which a test may stop and start.
 * The HTTP response cache stays outside them too: it installs a URL stream handler factory,
 * which a JVM takes once, as the one process of the app on a phone does.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError, IOException {
        super(testClass);
        FeedServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.midavel.allstar.feed")
                .doNotAcquirePackage("com.integralblue.httpresponsecache").build();
    }
}
