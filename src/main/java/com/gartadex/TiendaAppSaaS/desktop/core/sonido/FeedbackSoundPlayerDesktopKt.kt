@file:JvmName("FeedbackSoundPlayerDesktopKt")

package com.gartadex.TiendaAppSaaS.desktop.core.sonido

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import org.koin.dsl.module

/** Puerto de sonido feedback en desktop. [PreferenciasSonido] es única, compartida con [TonoEscaner]. */
val desktopSonidoModule = module {
    // Single instance, so the player and TonoEscaner share the same switch and volume.
    single { PreferenciasSonido() }
    single<FeedbackSoundPlayer> { FeedbackSoundPlayerDesktop(get()) }
    single { TonoEscaner(get()) }
}
