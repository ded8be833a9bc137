// Stand-in for the SSO verify service, a sign-in service that can't be had here. It is not the real
// service: it answers POST /api/v1/verify on localhost with 200 when the Authorization header is one of
// the tokens it was started with, else 401. Run: java stubs/SsoVerify.java PORT TOKEN...

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

public class SsoVerify
{
    public static void main(final String[] args) throws Exception
    {
        final List<String> tokens = Arrays.asList(args).subList(1, args.length);
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);

        server.createContext("/api/v1/verify", intercambio -> {
            final boolean valido = "POST".equals(intercambio.getRequestMethod())
                    && tokens.contains(intercambio.getRequestHeaders().getFirst("Authorization"));

            intercambio.sendResponseHeaders(valido ? 200 : 401, -1);
            intercambio.close();
        });
        server.start();
    }
}
