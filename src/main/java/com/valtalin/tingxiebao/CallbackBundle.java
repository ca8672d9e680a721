/*
 * Single callback that delivers a Bundle of extras to its implementer.
 */
package com.valtalin.tingxiebao;

import android.os.Bundle;

public interface CallbackBundle {
    void callback(Bundle extras);
}
