package com.valrera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.stub.GameServer;
import com.valrera.android.stub.WxSignIn;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs each test in a freshly started app against a game-server stand-in with fresh state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestSupport {
    protected static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = GameServer.start();
        }
    }

    /**
     * The app's start fetches the init and lucky-draw configs.
     */
    @Before
    public void awaitAppStart() {
        await(() -> XSBusiSdk.getLogin2048() > 0 && XSBusiSdk.getNextDrawScore() > 0);
    }

    /**
     * The next app starts as after a new install: no services yet, fresh server state.
     */
    @After
    public void resetProcess() throws Exception {
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
        WithdrawServiceV6.isExpired = true;
        WxSignIn.userDeclines = false;
        server.stop();
        server = GameServer.start();
    }

    /**
     * As if the player had bound WeChat and the game had paid cash in.
     */
    public static void bindAndCredit(float amount) {
        DataCenter.putBoolean(WxHandler.KEY_WX_BIND, true);
        ServiceManager.getService(GameDataService.class).addAmount(amount);
    }

    /**
     * Lets the main looper run, the clock go on, and the server answer until done.
     */
    public static void await(BooleanSupplier done) {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The fruit-ball config as the SDK answers it: the cached bean while it is current.
     */
    public static WithdrawConfigV6Bean ballConfig() {
        List<WithdrawConfigV6Bean> answers = new ArrayList<>();
        XSBusiSdk.getBallWithdrawConfig(answers::add);
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }
}
