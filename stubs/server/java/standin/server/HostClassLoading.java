/*
 * A setting of the host (Robolectric), not a stand-in: android-all holds a few legacy
 * org.apache.http classes (the old SSLSocketFactory among them) that shadow httpclient's inside the
 * sandbox, so Apache's DefaultHttpClient fails on https. Named in
 * src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer, this leaves the
 * org.apache.http package to the class path (httpclient), as the app's own jar would give it, for
 * every test alike.
 */
package standin.server;

import javax.inject.Inject;

import org.robolectric.annotation.Config;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

public class HostClassLoading extends AndroidConfigurer {
    @Inject
    public HostClassLoading(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void withConfig(InstrumentationConfiguration.Builder builder, Config config) {
        super.withConfig(builder, config);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
