package app

object CaptureSettings {

    /**
     * Interval between two frame captures, in milliseconds.
     */
    var delayMillis: Long = 1000L
}
