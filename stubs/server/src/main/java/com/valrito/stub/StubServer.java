/*
 * Stand-in for the HR app's backend server: the "v1/..." REST API that the app reaches through
 * network/ApiService.kt, plus the birthday/welcome message service (POST api/sendBirthday).
 * The real server cannot be had here; this small replacement keeps its state in memory, seeded
 * from stubs/server/seed.json, and computes every answer from that state and the request.
 *
 * Start:  mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args="PORT"
 * It listens on 127.0.0.1:PORT. Uploaded files, avatars, content attachments and team schedules
 * are served under /files/. Mail the server would send (reset codes, payslips, device changes)
 * is printed to standard output, the stand-in's outbox.
 *
 * Seeded sign-ins (username / password):
 *   dina / Employee123    employee (Operations staff); her requests go to raka
 *   raka / Supervisor123  supervisor who approves dina's (and sari's, budi's) leave, overtime and shift exchanges
 *   sari / Employee123, budi / Employee123   colleagues of dina (shift exchange partners)
 *   wulan / Director123   director (board of directors), raka's approver
 * The first login binds the account to the device it comes from; another device is refused
 * until v1/newDevice is called from it.
 */
package com.valrito.stub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

public final class StubServer {

    /** The API areas. Another area (e.g. ChatApi::register) joins the server with one line here. */
    static final List<Consumer<Router>> AREAS = List.of(AccountApi::register, PeopleApi::register, ContentApi::register,
            LeaveApi::register, ShiftApi::register, TaskApi::register,
            ChatApi::register);

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StubServer PORT");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        Path seed = Path.of(System.getProperty("seed", "stubs/server/seed.json"));
        Store.load(Files.exists(seed) ? seed : Path.of("seed.json"));
        Router router = new Router();
        AREAS.forEach(area -> area.accept(router));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", router);
        server.start();
        System.out.println("HR stand-in server listening on http://127.0.0.1:" + args[0] + "/");
    }
}
