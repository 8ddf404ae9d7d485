/*
 * Reports two game engine exceptions through InternalInterfaceManager and checks what reaches the
 * FirebaseCrashlytics log tag. Only the exception that has a stack text is expected to be
 * recorded. Its message is the type and the message joined by a colon, with one StackTraceElement
 * per line.
 */
package com.common.android.services;

import static org.junit.Assert.assertEquals;

import com.common.android.InternalInterfaceManager;
import com.zenbevio.game.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Job 18: a Unity exception, with its parsed stack, to the Crashlytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {

    @After
    public void tearDown() {
        GameHost.shutDown();
    }

    private static List<ShadowLog.LogItem> recorded() {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics");
    }

    @Test
    public void unityExceptionIsRecordedWithItsFrames() throws Exception {
        Game.start();
        InternalInterfaceManager game = InternalInterfaceManager.getInstance();
        game.recordUnityException("NullReferenceException", "Object reference not set",
                "Game.Player:Jump(Int32) (at Assets/Scripts/Player.cs:42)\nGame.Input.Update ()\n");
        game.recordUnityException("Exception", "no frames", "");
        // The exception with an empty stack text records nothing.
        assertEquals(1, recorded().size());
        Throwable reported = recorded().get(0).throwable;
        assertEquals("NullReferenceException:Object reference not set", reported.getMessage());
        assertEquals(Arrays.asList(new StackTraceElement("Game.Player", "Jump", "Assets/Scripts/Player.cs", 42),
                new StackTraceElement("Game.Input", "Update", "", 0)), Arrays.asList(reported.getStackTrace()));
    }
}
