package com.daltalia.main;

import static org.junit.Assert.assertTrue;

import com.daltalia.AppTestBase;
import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void welcomeStarts() {
        WelcomeActivity a = start(WelcomeActivity.class);
        System.out.println("TEXT:" + text(a));
        assertTrue(a != null);
    }
}
