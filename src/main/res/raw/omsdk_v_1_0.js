// Open Measurement SDK script for ad verification: not bundled, the ads run on stand-ins.
