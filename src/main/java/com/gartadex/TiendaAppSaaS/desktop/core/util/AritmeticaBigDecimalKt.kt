/*
 * Binds AritmeticaBigDecimal as the single AritmeticaDecimal implementation provided through Koin.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.util

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import org.koin.dsl.module

val desktopAritmeticaModule = module {
    single<AritmeticaDecimal> { AritmeticaBigDecimal() }
}
