package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

/**
 * Nomenclatura de los DTE / FEL.
 */
object RotuloDteFel {

    /** Rótulo principal del comprobante electrónico. */
    const val ENCABEZADO = "DOCUMENTO TRIBUTARIO ELECTRONICO"

    /** Nombre oficial del DTE según el tipo de factura de la preventa. */
    fun de(tipoDte: String?): String = when (tipoDte) {
        "FACT" -> "FACTURA ELECTRONICA"
        "FCAM" -> "FACTURA CAMBIARIA"
        "FCAP" -> "FACTURA CAMBIARIA PEQUEÑO CONTRIBUYENTE"
        "FPEQ" -> "FACTURA PEQUEÑO CONTRIBUYENTE"
        else -> "FACTURA ELECTRONICA (FEL)"
    }

    /** Si el DTE es de régimen pequeño contribuyente (FPEQ / FCAP). */
    fun esPequenoContribuyente(tipoDte: String?): Boolean = tipoDte == "FPEQ" || tipoDte == "FCAP"
}
