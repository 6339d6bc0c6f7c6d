package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Una linea visible en la pantalla de cliente.
 *
 * @property cantidad Cantidad como texto, admite valores no enteros
 *   (`"2.5"`).
 * @property precioUnitario Precio por unidad vigente.
 * @property precioLista Precio sin descuento — `null` si no hay
 *   descuento activo sobre la linea.
 * @property subtotal Total de la linea.
 */
@Serializable
data class LineaPantalla(
    val lineaId: String,
    val tipo: TipoLineaPantalla,
    val refId: Long,
    val nombre: String,
    val presentacion: String? = null,
    val unidad: String? = null,
    val cantidad: String,
    val precioUnitario: Long,
    val precioLista: Long? = null,
    val subtotal: Long,
    /** Etiqueta corta sobre el precio (ej. "Mayorista x12", "Promo combo"). */
    val etiquetaPrecio: String? = null,
    /**
     * Imagen del producto/combo. `null` si el item no tiene imagen.
     */
    val imagen: String? = null,
    /**
     * Componentes del combo (vacio para productos sueltos).
     */
    val componentes: List<ComponentePantalla> = emptyList(),
)
