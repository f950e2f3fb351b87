/*
 * Stand-in for the prices portal (hinnad.example:6060/portal/) that the MIDlet reads; the real
 * portal can't be had. Serves mobla.jsp and koordinaat.jsp from the stations in bensukad.txt.
 * Start: java stubs/Portaal.java [data file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Portaal
{
    public static void main(String[] args) throws Exception
    {
        kaivita(args.length > 0 ? args[0] : "stubs/bensukad.txt");
        System.out.println("portal stand-in on port 6060");
    }

    /** Starts the server on port 6060; each record is {name, price, x, y}. */
    public static HttpServer kaivita(String andmed) throws Exception
    {
        List<String[]> jaamad = new ArrayList<>();
        for (String rida : Files.readAllLines(Paths.get(andmed), StandardCharsets.UTF_8))
        {
            if (!rida.trim().isEmpty() && !rida.startsWith("#"))
                jaamad.add(rida.trim().split(";"));
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6060), 0);
        server.createContext("/portal/mobla.jsp", ex -> {
            StringBuilder sb = new StringBuilder();
            for (String[] j : jaamad)
                sb.append(j[0]).append(' ').append(j[1]).append('\n');
            saada(ex, sb.toString());
        });
        server.createContext("/portal/koordinaat.jsp", ex -> {
            int x = 0, y = 0;
            for (String p : ex.getRequestURI().getQuery().split("&"))
            {
                String[] kv = p.split("=");
                if (kv[0].equals("x")) x = Integer.parseInt(kv[1]);
                if (kv[0].equals("y")) y = Integer.parseInt(kv[1]);
            }
            // nearest to the requested position first
            final int qx = x, qy = y;
            List<String[]> jarjest = new ArrayList<>(jaamad);
            jarjest.sort((a, b) -> Long.compare(kaugus(a, qx, qy), kaugus(b, qx, qy)));
            StringBuilder sb = new StringBuilder();
            for (String[] j : jarjest)
                sb.append(String.join(":", j)).append(":;");
            saada(ex, sb.toString());
        });
        server.start();
        return server;
    }

    static long kaugus(String[] j, int x, int y)
    {
        long dx = Integer.parseInt(j[2]) - x, dy = Integer.parseInt(j[3]) - y;
        return dx * dx + dy * dy;
    }

    static void saada(HttpExchange ex, String tekst) throws java.io.IOException
    {
        byte[] b = tekst.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
