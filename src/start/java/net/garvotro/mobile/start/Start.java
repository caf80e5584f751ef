package net.garvotro.mobile.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import net.garvotro.stubs.PortalServer;
import net.garvotro.stubs.ServiceBrokerServer;

/**
 * Starts the program here: the stand-in servers it needs, then MainActivity under Robolectric
 * (StartScreen), which prints the texts the screen shows and saves its picture under target/.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        PortalServer portal = PortalServer.start(8090);
        ServiceBrokerServer broker = ServiceBrokerServer.start(0);
        System.setProperty("servicebroker.address", "127.0.0.1:" + broker.port());
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        portal.stop();
        broker.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
