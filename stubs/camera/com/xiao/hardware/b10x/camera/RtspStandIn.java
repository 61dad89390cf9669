/*
 * Serves RTSP to clients, with one daemon thread accepting connections and one daemon thread per
 * client. start() must run before address(), since address() reads the bound port. Each client
 * thread reads requests line by line, answers them directly and keeps the RTP port from SETUP. The
 * first PLAY after SETUP launches ffmpeg to send RTP to that port and counts one play; TEARDOWN, a
 * closed connection or a read error ends the loop, and the finally block forgets the socket and
 * kills that process. dropClients() closes the sockets so those threads end, while freezeStreams()
 * suspends the ffmpeg processes with SIGSTOP and leaves the connections open.
 */
package com.xiao.hardware.b10x.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the camera stand-in: a small RTSP server for one H.264 stream. It answers OPTIONS,
 * DESCRIBE, SETUP (RTP over UDP), PLAY and TEARDOWN itself; on PLAY, Debian's ffmpeg encodes a
 * moving test picture and sends it as RTP to the client's port until TEARDOWN, the client's
 * disconnection or stop().
 */
public class RtspStandIn {
    private static final Pattern CLIENT_PORT = Pattern.compile("client_port=(\\d+)-(\\d+)");

    private final String host;
    /** How many times a stream has been started (PLAY). */
    public final AtomicInteger plays = new AtomicInteger();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Set<Process> streams = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public RtspStandIn(String host) {
        this.host = host;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, 0));
        Thread thread = new Thread(this::accept, "camera rtsp");
        thread.setDaemon(true);
        thread.start();
    }

    public String address() {
        return "rtsp://" + host + ":" + server.getLocalPort() + "/live";
    }

    public void stop() {
        CameraStandIn.close(server);
        dropClients();
    }

    /** Ends every client's session, as a camera whose stream breaks. */
    public void dropClients() {
        clients.forEach(CameraStandIn::close);
    }

    /** Stops sending frames while the sessions stay open, as a camera whose encoder hangs. */
    public void freezeStreams() throws IOException {
        for (Process stream : streams) {
            new ProcessBuilder("kill", "-STOP", String.valueOf(stream.pid())).start();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "camera rtsp client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Process ffmpeg = null;
        int clientPort = 0;
        clients.add(socket);
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String requestLine;
            while ((requestLine = in.readLine()) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                String method = requestLine.split(" ")[0];
                String cseq = headers.getOrDefault("cseq", "0");
                String extra = "";
                String body = "";
                switch (method) {
                    case "OPTIONS":
                        extra = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER\r\n";
                        break;
                    case "DESCRIBE":
                        body = "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=camera\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
                                + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1\r\n"
                                + "a=control:trackID=0\r\n";
                        extra = "Content-Base: " + address() + "/\r\nContent-Type: application/sdp\r\n";
                        break;
                    case "SETUP":
                        Matcher matcher = CLIENT_PORT.matcher(headers.getOrDefault("transport", ""));
                        if (!matcher.find()) {
                            reply(out, "461 Unsupported Transport", cseq, "", "");
                            continue;
                        }
                        clientPort = Integer.parseInt(matcher.group(1));
                        extra = "Transport: RTP/AVP;unicast;client_port=" + matcher.group(1) + "-" + matcher.group(2)
                                + ";server_port=" + (clientPort + 2) + "-" + (clientPort + 3) + "\r\nSession: 1\r\n";
                        break;
                    case "PLAY":
                        if (ffmpeg == null && clientPort > 0) {
                            ffmpeg = startStream(clientPort);
                            streams.add(ffmpeg);
                            plays.incrementAndGet();
                        }
                        extra = "Session: 1\r\nRange: npt=0.000-\r\n";
                        break;
                    case "GET_PARAMETER":
                        extra = "Session: 1\r\n";
                        break;
                    case "TEARDOWN":
                        reply(out, "200 OK", cseq, "", "");
                        return;
                    default:
                        reply(out, "501 Not Implemented", cseq, "", "");
                        continue;
                }
                reply(out, "200 OK", cseq, extra, body);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(socket);
            if (ffmpeg != null) {
                streams.remove(ffmpeg);
                ffmpeg.destroyForcibly();
            }
        }
    }

    private Process startStream(int clientPort) throws IOException {
        return new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-re",
                "-f", "lavfi", "-i", "testsrc=size=640x480:rate=15",
                "-c:v", "libx264", "-preset", "ultrafast", "-tune", "zerolatency", "-g", "15", "-pix_fmt", "yuv420p",
                "-an", "-f", "rtp", "rtp://" + host + ":" + clientPort + "?pkt_size=1200")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
    }

    private static void reply(OutputStream out, String status, String cseq, String extra, String body) throws IOException {
        String text = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + extra
                + (body.isEmpty() ? "" : "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n")
                + "\r\n" + body;
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
