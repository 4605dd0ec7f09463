package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The stand-in image server for the thumbnails of top items (TopItem.thumbnailUrl), which the
 * home-screen widgets load; the top items themselves come from v2/top.
 *
 * Data: {"images": {"img/1.png": {"width": 120, "height": 90, "color": "#3366cc"}, ...}}: each
 * image is drawn as a PNG of that size and colour. An image not in the data is not found.
 */
public final class WidgetRoutes {

    private WidgetRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("GET /img/*", WidgetRoutes::image);
    }

    static JsonElement image(StandInServer.Received request, StandInServer server) throws IOException {
        JsonObject images = server.data.has("images") ? server.data.getAsJsonObject("images") : new JsonObject();
        String key = request.path.substring(1);
        if (!images.has(key)) {
            return null;
        }
        JsonObject spec = images.getAsJsonObject(key);
        BufferedImage image = new BufferedImage(spec.get("width").getAsInt(), spec.get("height").getAsInt(),
                BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.decode(spec.get("color").getAsString()).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Bytes("image/png", out.toByteArray());
    }
}
