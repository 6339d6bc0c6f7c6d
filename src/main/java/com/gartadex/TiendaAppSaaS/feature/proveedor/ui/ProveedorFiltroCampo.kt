/*
 * Names four supplier filter fields as enum constants.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

enum class ProveedorFiltroCampo {
    ESTADO, CREDITO, SALDO, ORDEN
}
