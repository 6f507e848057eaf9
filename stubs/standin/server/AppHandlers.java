package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the apps of the apps tab (1936, GetWebAppMaterial). The client sends the
 * enterprise id (0: the user's own apps); the answer is the icons' base URL, that id and each app
 * as the protocol reads it: id, name, a spare byte, the flag byte (bit 0 shown, bit 4 a personal app;
 * bits 1 and 2 give the item's type, its count on the tab: bit 1 clear adds 1, bit 2 set adds 2),
 * the icon version and its JSON (order, logo, gid). The platform's apps are
 * read from apps.txt; personal ones are offered to everyone, the others to an enterprise's members.
 */
final class AppHandlers {
    static final int WEB_APP_MATERIAL = 1936;
    static final String APPS = "stubs/standin/server/apps.txt";

    static final class App {
        int id;
        String name;
        int gid;
        int order;
        boolean personal;
        int type;
    }

    private final StandInServer server;
    private final List<App> apps = new ArrayList<>();

    AppHandlers(StandInServer server) {
        this.server = server;
        load(Paths.get(APPS));
        server.register(WEB_APP_MATERIAL, this::material);
    }

    private void load(Path file) {
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                App a = new App();
                a.id = Integer.parseInt(f[0].trim());
                a.name = f[1].trim();
                a.gid = Integer.parseInt(f[2].trim());
                a.order = Integer.parseInt(f[3].trim());
                a.personal = f[4].trim().equals("1");
                a.type = Integer.parseInt(f[5].trim());
                apps.add(a);
            }
        } catch (IOException e) {
            server.log("no apps list " + file + ": " + e);
        }
    }

    private void material(Session s, Frame r) throws IOException {
        int type = r.readInt();
        List<App> offered = new ArrayList<>();
        for (App a : apps) {
            if (a.personal || type > 0) {
                offered.add(a);
            }
        }
        Frame f = new Frame().writeGbk(server.baseUrl() + "material/").writeInt(type).writeByte(offered.size());
        for (App a : offered) {
            int flag = 0x01 | (a.type % 2 == 0 ? 0x02 : 0) | (a.type >= 2 ? 0x04 : 0) | (a.personal ? 0x10 : 0);
            f.writeInt(a.id).writeUtf8(a.name).writeByte(0).writeByte(flag).writeInt(1)
                    .writeUtf8("{\"order\":" + a.order + ",\"logo\":\"\",\"gid\":" + a.gid + "}");
        }
        s.send(WEB_APP_MATERIAL, f);
    }
}
