/*
 * Runs the base activity's creation, then the core setup, registers this activity in MyContext as
 * both the current activity and the context, and only then calls Init, so Init can rely on both
 * being set.
 */
package com.lornelio.official;

import android.os.Bundle;

import com.pelmemex.corelib.CoreMainActivity;
import com.pelmemex.corelib.MyContext;

public class MainActivity extends CoreMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnCoreCreate();
        MyContext.SetActivity(this);
        MyContext.SetContext(this);
        this.Init();
    }
}
