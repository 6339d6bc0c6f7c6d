/*
 * Declares twelve element kinds; reordering the constants changes their ordinal values.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

enum class TipoElementoCredencial {
    FOTO,
    NOMBRE,
    CARGO,
    DEPARTAMENTO,
    ROL,
    CODIGO,
    EMPRESA_LOGO,
    BANDA,
    EMPRESA_NOMBRE,
    QR,
    FECHA,
    TEXTO_LIBRE,
}
