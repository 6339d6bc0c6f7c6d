/*
 * Registers PreferenciaTema as a Koin singleton, so all consumers share one mode flow.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.tema

import org.koin.dsl.module

val desktopTemaModule = module {
    single { PreferenciaTema() }
}
