/*
 * Exercises the network trace diagnosis. Tools starts a trace to a host, HopRegistry holds the
 * hops found, and each hop is pinged by processes that ProcessSignaler can list. After the trace
 * time, a report reaches the local SdkServer, which decodes it into a comma-separated line. Other
 * tests cover the consent dialog under zh-CN, an unresolved host, cancelled and failed tasks, and
 * network type and signal reading. They also cover the parsing of ping output into hop status,
 * time and running stats. Each test starts on Wi-Fi and ends only when no ping process is left,
 * with the static hop registry emptied.
 */
package com.dh.traceping.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dh.traceping.Tools;
import com.dh.traceping.config.Hop.HopStatus;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.Received;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the code an active Wi-Fi connection. networkTypeSimCardAndSignal relies on this to
        // read "WIFI" first.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void noPingOutlivesATest() throws Exception {
        // Waits for every ping process to end, so one test's pings cannot feed the next test's
        // hops. The registry is static and so is cleared by hand.
        Received.until(() -> ProcessSignaler.listPingPids().isEmpty());
        HopRegistry.getHops().clear();
    }

    @Test
    public void traceOfLoopbackPingsEachHopThenReportsAndStops() throws Exception {
        // A diagnosis is created and ended first. The startPinger count of 1 at the end shows that
        // this ended one does not react to the later trace.
        new Tools(activity, "127.0.0.1").onDestroy(); // an ended diagnosis hears no later trace
        // The three extra arguments come back as the report's first three fields, 7, 3 and 42.
        Tools tools = new Tools(activity, "7", "3", "42", "127.0.0.1");
        ReflectionHelpers.setField(tools, "localAddress", null); // as on a device with no address but loopback
        // Sets the report for 5 seconds of main-looper time, which idleFor below advances.
        tools.setTraceTime(5);
        tools.doTrace();
        // Waits for at least two pings to the first hop, so a ping process must still be running
        // when the pid list is checked.
        Received.until(() -> !HopRegistry.getHops().isEmpty() && HopRegistry.getHops().first().getSent() >= 2);
        assertFalse(ProcessSignaler.listPingPids().isEmpty());

        // Moves the main looper past the 5-second trace time so that the report timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Matching "data=7," ties the record to this trace's first field.
        String report = Received.record("clientnetwork appid=mtr data=7,");
        String[] fields = report.substring(report.indexOf("data=") + 5).split(",");
        // The decoded report has 12 fields. They start with the three given values and the package
        // name, fields 9 and 10 both give the loopback address, and the last field is the hop's
        // stats line.
        assertEquals(12, fields.length);
        assertEquals(Arrays.asList("7", "3", "42", "com.renberex.bbq2"), Arrays.asList(fields).subList(0, 4));
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1"), Arrays.asList(fields).subList(9, 11));
        // The last field is the hop address, then 0.0% loss, then the rest of the stats line
        // format that pingerKeepsRunningAverageLossAndJitter pins down.
        assertTrue(fields[11], fields[11].startsWith("127.0.0.1-0.0%-"));
        // Once it has reported, the trace has stopped and cleared its hops.
        assertTrue(HopRegistry.getHops().isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("DHSDK").stream().filter(l -> l.msg.equals("startPinger")).count());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaOnlyTheConsentDialogsConfirmStartsTheTraceAndTheReport() throws Exception {
        new Tools(activity, "127.0.0.1").doTrace();
        // Declines the dialog. Even after 35 seconds of looper time and one real second, no hop
        // exists and no report is logged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        Thread.sleep(1000);
        assertTrue(HopRegistry.getHops().isEmpty());
        assertFalse(ShadowLog.getLogsForTag("DHSDK").stream().anyMatch(l -> l.msg.contains("SDK_CLIENT_MTR")));

        // A second Tools in the same test. Confirming its dialog starts a trace of loopback, whose
        // first hop is 127.0.0.1.
        Tools tools = new Tools(activity, "127.0.0.1");
        tools.doTrace();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Received.until(() -> !HopRegistry.getHops().isEmpty());
        assertEquals("127.0.0.1", HopRegistry.getHops().first().toString());
        Received.until(() -> ShadowLog.getLogsForTag("DHSDK").stream().anyMatch(l -> l.msg.equals("startPinger")));
        // the cancelled Tools has ended, so only this one hears its trace finish
        assertEquals(1, ShadowLog.getLogsForTag("DHSDK").stream().filter(l -> l.msg.equals("startPinger")).count());
        tools.onDestroy();
        // A second end must not fail.
        tools.onDestroy(); // its caller may end it again after its report timer has
    }

    @Test
    public void hostThatDoesNotResolveEndsTheTraceAndStillReports() throws Exception {
        // The .invalid top-level domain never resolves, so the trace ends with the logged reason
        // instead of finding hops.
        Tools tools = new Tools(activity, "no-such-host.invalid");
        tools.setTraceTime(2);
        tools.doTrace();
        Received.until(() -> ShadowLog.getLogsForTag("DHSDK").stream()
                .anyMatch(l -> l.msg.equals("TraceFinishedEvent: target host did not resolve")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String report = Received.record("clientnetwork appid=mtr", "no-such-host.invalid");
        // The report is still sent with no hops. It ends with the host followed by two empty
        // fields.
        assertTrue(report, report.endsWith(",no-such-host.invalid,,"));
        assertTrue(HopRegistry.getHops().isEmpty());
        // listPingPids returns a string, and an empty one means no ping process ever ran.
        assertEquals("", ProcessSignaler.listPingPids());
    }

    @Test
    public void traceThatFailsBeforeItsTracerStillFinishesWithAnError() {
        Tools tools = new Tools(activity, "127.0.0.1");
        // A TraceTask run with no config builds no tracer. Posting a null result must still finish
        // the trace with the "trace not started" reason while a Tools exists.
        TraceTask task = new TraceTask();
        task.runTrace(); // no config, so no tracer is built
        task.postResult(null);
        assertTrue(ShadowLog.getLogsForTag("DHSDK").stream().anyMatch(l -> l.msg.equals("TraceFinishedEvent: trace not started")));
        tools.onDestroy();
    }

    @Test
    public void cancelEndsAPausedPingTask() throws Exception {
        PingTask task = new PingTask();
        // Paused before it runs, so runTrace blocks until the thread is WAITING. cancelTrace must
        // wake it so the thread ends within 5 seconds.
        task.setPaused(true);
        Thread thread = new Thread(() -> task.runTrace(new TracerConfig(null, null, 1.0f, 0, 0, 0, 56, false, "", "")));
        thread.start();
        Received.until(() -> thread.getState() == Thread.State.WAITING);
        task.cancelTrace();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void networkTypeSimCardAndSignal() {
        Tools tools = new Tools(activity, "127.0.0.1");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The Wi-Fi from setUp gives "WIFI". On a mobile connection, LTE maps to "4G" and UMTS to
        // "3G".
        assertEquals("WIFI", tools.getNetworkType(activity));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", tools.getNetworkType(activity));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("3G", tools.getNetworkType(activity));

        // hasSimCard follows the SIM state: ABSENT gives false and READY gives true.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(Tools.hasSimCard(activity));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(Tools.hasSimCard(activity));

        // Starts listening for signal strength first. The later change to an RSSI of -73 is then
        // stored as the string "-73".
        tools.getMobileNetworkSignal(activity);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        assertEquals("-73", tools.mobileNetworkSignal);
        tools.onDestroy();
    }

    @Test
    public void pingRunnerReadsEchoTtlExceededAndUnreachableLines() throws Exception {
        // probe feeds one ping line to a runner for a TTL of 1. An echo reply marks the hop HIT
        // and stores the time in ms.
        Hop echo = probe("64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms");
        assertEquals(HopStatus.HIT, echo.getStatus());
        assertEquals(0.045, echo.getTime(), 0);

        // A time-exceeded line marks the hop TTL_EXCEEDED and stores the address that replied.
        Hop exceeded = probe("From 192.0.2.1 icmp_seq=1 Time to live exceeded");
        assertEquals(HopStatus.TTL_EXCEEDED, exceeded.getStatus());
        assertEquals(InetAddress.getByName("192.0.2.1"), exceeded.getReplyAddress());

        assertEquals(HopStatus.DEST_UNREACHABLE, probe("From 127.0.0.1 icmp_seq=1 Destination Host Unreachable").getStatus());
    }

    @Test
    public void pingRunnerPingsAnIpv6Hop() throws Exception {
        // Runs the runner itself rather than feeding it text, so a reply from ::1 must really come
        // back for the hop to read HIT.
        Hop hop = new Hop(InetAddress.getByName("::1"), 1);
        runner(hop, 0).run();
        assertEquals(HopStatus.HIT, hop.getStatus());
    }

    @Test
    public void pingerKeepsRunningAverageLossAndJitter() throws Exception {
        Hop hop = new Hop(InetAddress.getByName("127.0.0.1"), 1);
        Pinger.HopPinger pinger = new Pinger.HopPinger(
                new Pinger(new TracerConfig(null, null, 1.0f, 0, 0, 0, 56, false, "", "")), hop);
        // The stats line reads loss%, count sent, last, average, best, worst, then a spread
        // figure. A single 10 ms reply gives 0.0% and 10.0 in each time field.
        read(pinger, echo(1, "10.0"));
        assertEquals("0.0%-1-10.0-10.0-10.0-10.0-0.0", hop.getStatsLine());
        read(pinger, echo(2, "20.0"));
        // After 10 and 20, the average is 15.0 and the last field's 7.1 matches the sample
        // standard deviation of the two.
        assertEquals("0.0%-2-20.0-15.0-10.0-20.0-7.1", hop.getStatsLine());

        // Skipping seq 3 makes 4 sent with 3 replies, so loss is 25.0%, and the average is
        // (10+20+40)/3 = 23.3.
        read(pinger, echo(4, "40.0"));
        assertTrue(hop.getStatsLine(), hop.getStatsLine().startsWith("25.0%-4-40.0-23.3-10.0-40.0-"));
        assertEquals(40.0 / 3, hop.getAvgJitter(), 1e-9);
        assertEquals(20.0, hop.getMaxJitter(), 0);
    }

    private static Hop probe(String line) throws Exception {
        Hop hop = new Hop(InetAddress.getByName("127.0.0.1"), 1);
        read(runner(hop, 1), line);
        return hop;
    }

    /** A runner of one ping that records nothing beyond the hop's own fields. */
    private static PingRunner runner(Hop hop, int ttl) {
        return new PingRunner(hop, ttl, new TracerConfig(null, null, 0f, 1, 0, 1, 56, false, "", "")) {
            @Override
            public void processHop(Hop hop) {
            }
        };
    }

    private static void read(PingRunner runner, String... lines) {
        // Adds the header line that ping output begins with, and a final newline so the last reply
        // line is read.
        String output = "PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data.\n" + String.join("\n", lines) + "\n";
        // OutputReader is an inner class, so it is built on the given runner and writes into that
        // runner's hop.
        runner.new OutputReader(new BufferedReader(new StringReader(output))).readOutput();
    }

    private static String echo(int seq, String time) {
        return "64 bytes from 127.0.0.1: icmp_seq=" + seq + " ttl=64 time=" + time + " ms";
    }
}
