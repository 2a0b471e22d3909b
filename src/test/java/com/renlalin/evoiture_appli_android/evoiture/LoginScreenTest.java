package com.renlalin.evoiture_appli_android.evoiture;

import android.view.View;

import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;
import com.renlalin.evoiture_appli_android.evoiture.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherActivityShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), EVoitureApplication.getInstance());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.login_et).isShown());
        assertTrue(activity.findViewById(R.id.password_et).isShown());
        assertTrue(activity.findViewById(R.id.validate_btn).isShown());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logout_btn).getVisibility());
    }
}
