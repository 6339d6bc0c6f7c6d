/*
 * Enumerates three difference levels, declared in order CUADRA, AVISO, EXCEDE.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

enum class NivelDiferencia {
    CUADRA, AVISO, EXCEDE
}
