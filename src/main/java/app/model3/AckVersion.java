/*
 * Decodes a version reply in one of two layouts chosen by payload length. The longer layout has
 * two reserved bytes and trailing text; the shorter has neither. getVersionSuffix returns the part
 * of that text after its last underscore. model and softVersion start at -1 and stay there until
 * parsed.
 */
package app.model3;

import protocol.frame.CommandFrame;
import java.nio.charset.StandardCharsets;

public class AckVersion extends X8BaseMessage {
    int type;
    int model = -1;
    int reserved1;
    int reserved2;
    int hardwareVersion;
    int softVersion = -1;
    int idA;
    int idB;
    int idC;
    int idD;

    String versionDetails;



    /**
     * Example: details "A_B_12" give "12". Text without an underscore is returned whole, and null
     * gives an empty string.
     */
    public String getVersionSuffix(){
        String s = getVersionDetails();
        if (s!=null){
            String[] split = s.split("_");
            if (split.length>0){
                s = split[split.length-1];
            }
        }else {
            s ="";
        }
        return s;
    }

    public void parseVersion(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);

        byte[] bytes = commandFrame.payload().readBytes();
        int payloadLength = bytes.length;
        // 包含字符串的数据
        if(payloadLength > 26) {
            type = commandFrame.payload().readByte();
            model = commandFrame.payload().readByte();
            reserved1 = commandFrame.payload().readByte();
            reserved2 = commandFrame.payload().readByte();
            hardwareVersion = commandFrame.payload().readShort();
            softVersion = commandFrame.payload().readShort();

            idA = commandFrame.payload().readInt();
            idB = commandFrame.payload().readInt();
            idC = commandFrame.payload().readInt();
            idD = commandFrame.payload().readInt();

            int stringBegin = commandFrame.payload().position;
            byte[] rest = commandFrame.payload().readBytes();

            int stringEnd = stringBegin;
            // 字符串截取到第一个0x00为止，没有0x00时为空
            for (int i = stringBegin; i < rest.length; ++i) {
                if (rest[i] == 0x00) {
                    stringEnd = i;
                    break;
                }
            }

            // Decodes the bytes as UTF-8. When stringEnd is still at stringBegin the length is 0
            // and versionDetails becomes an empty string.
            final String string = new String(rest, stringBegin, stringEnd - stringBegin, StandardCharsets.UTF_8);
            versionDetails = string;
        } else {
            // 不包含字符串的数据
            type = commandFrame.payload().readByte();
            model = commandFrame.payload().readByte();

            hardwareVersion = commandFrame.payload().readShort();
            softVersion = commandFrame.payload().readShort();

            idA = commandFrame.payload().readInt();
            idB = commandFrame.payload().readInt();
            idC = commandFrame.payload().readInt();
            idD = commandFrame.payload().readInt();
        }
    }

    public int getIdA() {
        return idA;
    }

    public int getIdB() {
        return idB;
    }

    public int getIdC() {
        return idC;
    }

    public int getIdD() {
        return idD;
    }

    public int getModel() {
        return model;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public int getType() {
        return type;
    }

    public String getVersionDetails() {
        return versionDetails;
    }

    @Override
    public String toString() {
        return "AckVersion{" +
                "type=" + type +
                ", model=" + model +
                ", reserved1=" + reserved1 +
                ", reserved2=" + reserved2 +
                ", hardwareVersion=" + hardwareVersion +
                ", softVersion=" + softVersion +
                ", idA=" + idA +
                ", idB=" + idB +
                ", idC=" + idC +
                ", idD=" + idD +
                ", versionDetails='" + versionDetails + '\'' +
                '}';
    }
}
