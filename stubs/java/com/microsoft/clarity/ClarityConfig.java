// Stand-in for Microsoft Clarity's com.microsoft.clarity.ClarityConfig (SDK not served on Maven Central).
package com.microsoft.clarity;

import com.microsoft.clarity.models.ApplicationFramework;
import com.microsoft.clarity.models.LogLevel;

import java.util.List;

public class ClarityConfig {

    private final String projectId;
    private final String userId;
    private final LogLevel logLevel;
    private final boolean flag1;
    private final boolean flag2;
    private final List<String> domains;
    private final ApplicationFramework framework;

    public ClarityConfig(String projectId, String userId, LogLevel logLevel, boolean flag1, boolean flag2,
                         List<String> domains, ApplicationFramework framework) {
        this.projectId = projectId;
        this.userId = userId;
        this.logLevel = logLevel;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.domains = domains;
        this.framework = framework;
    }
}
