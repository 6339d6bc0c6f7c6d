// Private copy of Partes.kt for the catalogue's narrowed test runs only (excluded Partes.kt).
package com.gartadex.TiendaAppSaaS.stubs.backend

import com.gartadex.TiendaAppSaaS.stubs.backend.auth.rutasAuth
import com.gartadex.TiendaAppSaaS.stubs.backend.catalogo.rutasCatalogo
import io.ktor.server.routing.Route

typealias ParteBackend = Route.(Backend) -> Unit

val partesBackend: List<ParteBackend> = listOf(Route::rutasAuth, Route::rutasCatalogo)
