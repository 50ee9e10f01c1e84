/*
 * Holds a device's brand, model, processor text, RAM and storage values and formats them into
 * display strings. Brand and model come from the constructor; the other values arrive through
 * setters afterwards.
 */
package selvolix.smartalytics.device;

/**
 * describes and holds the static base information about a device.
 */
public class DeviceInfo {
    protected String model;
    protected String brand;
    protected String processor;
    /**
     * Gigabyte count set by setRam; the strings below print it with a GB suffix.
     */
    protected long ram;
    protected long storage;

    public DeviceInfo(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    /**
     * ram available on that instance, or a best guess of it
     */
    public void setRam(long ram) {
        this.ram = ram;
    }

    public long getRam() {
        return ram;
    }

    /**
     * Prints storage first, then RAM. Storage 64 and ram 4 give "64 GB / 4 GB RAM".
     */
    public String getRamDescription() {
        return String.format("%d GB / %d GB RAM", storage, ram);
    }

    @Override
    public String toString() {
        return String.format("%s %s: %s\", %s GB, %s GB RAM", brand, model, processor, storage, ram);
    }

    /**
     * A null brand or model becomes an empty string, so a null model yields the brand followed by
     * a trailing space.
     */
    public String getDisplayName() {
        return String.format("%s %s", brand != null ? brand:"", model != null ? model : "");
    }

    public long getStorage() {
        return storage;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    public void setBrand(String name) {

    }
}
