// Stand-in for the custom-tabs intent of the browser support library (obfuscated as a.a.a.d):
// field a is the VIEW intent, a(Context, Uri) opens the URI with it; d.b is its builder.
package a.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class d {
    public final Intent a;

    d(Intent intent) {
        a = intent;
    }

    public void a(Context context, Uri uri) {
        a.setData(uri);
        context.startActivity(a);
    }

    public static class b {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /** Whether the page title is shown. */
        public b b(boolean showTitle) {
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", showTitle ? 1 : 0);
            return this;
        }

        public d b() {
            return new d(intent);
        }
    }
}
