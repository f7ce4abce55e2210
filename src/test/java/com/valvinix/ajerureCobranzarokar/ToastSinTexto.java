package com.valvinix.ajerureCobranzarokar;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast fails on a null text, which Android (the app targets SDK 28) shows as an
 * empty toast; EnviarCobranzTimer ends with such a toast.
 */
@Implements(Toast.class)
public class ToastSinTexto extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
