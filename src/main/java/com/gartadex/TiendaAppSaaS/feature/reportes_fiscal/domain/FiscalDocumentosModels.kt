/*
 * Holds the filter code lists and turns DTE, receptor and fiscal-regime codes into display labels,
 * and parses a stored regime string back into the enum.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor

/** Tipos de DTE disponibles en los filtros. */
val TIPOS_DTE_FILTRO: List<String> = listOf("FACT", "FPEQ", "FCAM", "FCAP")

/** Tipos de receptor disponibles en los filtros. */
val RECEPTORES_FILTRO: List<String> = listOf("CF", "NIT", "CUI")

/**
 * Matches on the uppercased code, so "fcam" gives "Factura Cambiaria"; any unknown code is
 * returned exactly as passed.
 */
fun etiquetaTipoDte(tipoDte: String): String =
    when (tipoDte.uppercase()) {
        "FACT" -> "Factura"
        "FPEQ" -> "Factura Pequeño Contribuyente"
        "FCAM" -> "Factura Cambiaria"
        "FCAP" -> "Factura Cambiaria Peq. Contribuyente"
        else -> tipoDte
    }

/**
 * Only "CF" gets a label; "NIT" and "CUI" come back unchanged.
 */
fun etiquetaReceptor(receptorTipo: String): String =
    when (receptorTipo.uppercase()) {
        "CF" -> "Consumidor Final"
        else -> receptorTipo
    }

/**
 * The when has no else branch, so each new enum constant needs its own label here before this
 * compiles.
 */
fun etiquetaRegimen(r: RegimenFiscalProveedor): String =
    when (r) {
        RegimenFiscalProveedor.SIN_DEFINIR -> "Régimen sin definir"
        RegimenFiscalProveedor.GENERAL -> "Régimen general"
        RegimenFiscalProveedor.PEQUENO_CONTRIBUYENTE -> "Pequeño contribuyente"
        RegimenFiscalProveedor.NO_ACREDITABLE -> "Exento / no acreditable"
    }

/**
 * Compares enum names case-insensitively, so "general" yields GENERAL; null or unmatched text
 * falls back to SIN_DEFINIR.
 */
fun regimenDesde(valor: String?): RegimenFiscalProveedor =
    RegimenFiscalProveedor.entries.firstOrNull { it.name.equals(valor, ignoreCase = true) }
        ?: RegimenFiscalProveedor.SIN_DEFINIR
