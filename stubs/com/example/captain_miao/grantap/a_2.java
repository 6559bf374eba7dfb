// Stand-in for the obfuscated permission helper com.example.captain_miao.grantap.a_2, which no
// registry serves under this name. Only the members the app calls:
// a_2.a(context).a(permissions...).a(rationale).a(listener).a() checks the permissions with the
// platform and, for those missing, asks the user from the activity (through a headless fragment
// that receives the answer); the listener hears granted (a()) or denied (b()).
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import com.example.captain_miao.grantap.b.b_2;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private final Context context;
    private String[] permissions = new String[0];
    private com.example.captain_miao.grantap.a.a_2 listener;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** The permissions to hold. */
    public a_2 a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The rationale; the platform's own request dialog is shown instead. */
    public a_2 a(String rationale) {
        return this;
    }

    public a_2 a(com.example.captain_miao.grantap.a.a_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Checks, asks for what is missing, and tells the listener. */
    public void a() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!b_2.a(context, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.a();
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = missing.toArray(new String[0]);
            fragment.listener = listener;
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "grantap").commitAllowingStateLoss();
        } else if (listener != null) {
            listener.b();
        }
    }

    /** Asks for the permissions when added and hands the answer to the listener. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        com.example.captain_miao.grantap.a.a_2 listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            boolean granted = results.length > 0;
            for (int r : results) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (listener != null) {
                if (granted) listener.a(); else listener.b();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
