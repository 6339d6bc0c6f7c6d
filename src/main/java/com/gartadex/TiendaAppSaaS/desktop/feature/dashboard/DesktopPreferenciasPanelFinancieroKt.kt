/*
 * Registers a Koin module that binds PreferenciasPanelFinanciero to one shared desktop instance at
 * the default settings path.
 */
@file:JvmName("DesktopPreferenciasPanelFinancieroKt")

package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PreferenciasPanelFinanciero
import org.koin.dsl.module

val desktopDashboardModule = module {
    single<PreferenciasPanelFinanciero> { DesktopPreferenciasPanelFinanciero() }
}
