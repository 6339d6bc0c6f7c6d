/*
 * Wraps the domain function etiquetaReceptor as a singleton function object and passes the type
 * string through unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaReceptor

private object EtiquetaReceptorRef : (String) -> String {
    override fun invoke(tipo: String): String = etiquetaReceptor(tipo)
}
