package browser.trial;

import static org.junit.Assert.assertTrue;

import com.alvaza.browser.CandyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserStatusTest {

    @After
    public void releaseTheStart() {
        CandyApplication.initLatch.countDown();
    }

    @Test
    public void theFirstStartsTrialIsReadFromPrefsNothingOpenedBefore() {
        // as LauncherInitTask(5) asks, before anything else of the start opened the prefs
        UserStatus.prefs = null;
        UserStatus.cachedUserInfo = null;
        assertTrue(UserStatus.isRecentlyChecked(75));
        assertTrue(UserStatus.prefs.getLong(UserStatus.expireTimeKey, 0) > System.currentTimeMillis());
    }

    @Test
    public void membershipIsRefusedWithoutAValidServerAnswer() {
        UserStatus.prefs = null;
        UserStatus.getPrefs();
        // No sign-in answer stored.
        assertTrue(UserStatus.isExpired(true));
        // An answer without a membership expiry, and one whose expiry has passed.
        for (String answer : new String[]{"{}", "{\"" + UserStatus.memberExpireKey + "\":\"2000-01-01 00:00:00\"}"}) {
            UserStatus.prefs.edit().putString(UserStatus.loginInfoKey, answer).commit();
            assertTrue(answer, UserStatus.isExpired(true));
        }
    }
}
