package ssdp;

/**
 * Provider of an SSDP max-age.
 */
public interface MaxAgeProvider {
    /**
     * Gets the max-age.
     *
     * @return An integer representing the max-age, in second.
     */
    int getMaxAge();
}
