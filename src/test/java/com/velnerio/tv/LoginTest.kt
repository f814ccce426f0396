package com.velnerio.tv

import org.junit.Test

class LoginTest : AppHarness() {
    @Test fun splashEndsIntoLogin() {
        launch(splash = true)
        waitText("Se connecter avec un code")
    }
}
