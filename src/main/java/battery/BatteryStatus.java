/*
 * Holds one battery reading, built from a health code byte, a level byte and a raw voltage, and
 * renders it as a JSON object with status, level and voltage keys. The no-argument constructor
 * leaves the defaults of Unknown, 0 and 0.
 */
package battery;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStatus {

    public enum HealthStatus {
        OK(0),
        Warning(1),
        Critical(2),
        Unknown(15);

        private byte value;

        HealthStatus(int value) {
            this.value = (byte) value;
        }

        /**
         * Scans every constant for a matching code; any code without a match, such as 7, falls
         * back to Unknown.
         */
        public static HealthStatus fromCode(byte code) {
            for (HealthStatus e : values()) {
                if (code == e.getValue())
                    return e;
            }
            return Unknown;
        }

        public byte getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            if (value == 0)
                return "OK";
            else if (value == 1)
                return "Warning";
            else if (value == 2)
                return "Critical";
            else
                return "Unknown";
        }
    }

    private HealthStatus status = HealthStatus.Unknown;
    private byte level = 0;
    private short voltage = 0;

    public BatteryStatus() {

    }

    public BatteryStatus(byte health, byte level, int voltage) {
        status = HealthStatus.fromCode(health);
        this.level = level;
        // Masking keeps only the low 16 bits, so a negative int such as -1 reads as 65535 rather
        // than a negative value.
        int rawVoltage = voltage & 0xffff;
        // Integer division truncates: 65535 / 2048 gives 31, and any raw value below 2048 gives 0.
        this.voltage = (short) (rawVoltage / 2048);
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("status", status.toString());
            result.put("level", level);
            result.put("voltage", voltage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
