package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** 存下的文件: 图片尺寸、按扩展名回应、视频封面 */
final class Files {

    private Files() {
    }

    static Backend.Reply reply(String name, byte[] data) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type;
        switch (ext) {
            case "jpg": case "jpeg": type = "image/jpeg"; break;
            case "png": type = "image/png"; break;
            case "gif": type = "image/gif"; break;
            case "mp4": case "3gp": case "mov": type = "video/mp4"; break;
            case "mp3": type = "audio/mpeg"; break;
            case "amr": type = "audio/amr"; break;
            case "wav": type = "audio/wav"; break;
            default: type = "application/octet-stream";
        }
        if (type.startsWith("image/") && data.length > 8) {
            if ((data[0] & 0xff) == 0x89 && data[1] == 'P') type = "image/png";
            if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) type = "image/jpeg";
        }
        return new Backend.Reply(200, type, data);
    }

    /** 从 JPEG / PNG / GIF 头里读出宽高; 不是图片时为 0,0 */
    static int[] imageSize(byte[] d) {
        if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return new int[]{int32(d, 16), int32(d, 20)};
        }
        if (d.length > 10 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return new int[]{(d[6] & 0xff) | (d[7] & 0xff) << 8, (d[8] & 0xff) | (d[9] & 0xff) << 8};
        }
        if (d.length > 4 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < d.length) {
                if ((d[i] & 0xff) != 0xff) {
                    i++;
                    continue;
                }
                int marker = d[i + 1] & 0xff;
                if (marker == 0xff) {
                    i++;
                    continue;
                }
                if (marker == 0xd8 || marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7)) {
                    i += 2;
                    continue;
                }
                int len = (d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff);
                boolean sof = marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
                if (sof) {
                    int h = (d[i + 5] & 0xff) << 8 | (d[i + 6] & 0xff);
                    int w = (d[i + 7] & 0xff) << 8 | (d[i + 8] & 0xff);
                    return new int[]{w, h};
                }
                i += 2 + len;
            }
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] d, int i) {
        return (d[i] & 0xff) << 24 | (d[i + 1] & 0xff) << 16 | (d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff);
    }

    /**
     * 视频封面: 替身不解码视频, 用视频内容的摘要算出一张 16x9 的纯色 PNG (同一视频总是同一张图)。
     */
    static Backend.Reply poster(byte[] video) {
        String md5 = Store.md5(new String(video, 0, Math.min(video.length, 65536), StandardCharsets.ISO_8859_1));
        int rgb = Integer.parseInt(md5.substring(0, 6), 16);
        int w = 160;
        int h = 90;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new Backend.Reply(200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
