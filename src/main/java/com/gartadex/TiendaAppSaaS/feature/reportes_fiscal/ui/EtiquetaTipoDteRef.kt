/*
 * Singleton function object that forwards the type string to the domain function etiquetaTipoDte.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaTipoDte

private object EtiquetaTipoDteRef : (String) -> String {
    override fun invoke(tipo: String): String = etiquetaTipoDte(tipo)
}
