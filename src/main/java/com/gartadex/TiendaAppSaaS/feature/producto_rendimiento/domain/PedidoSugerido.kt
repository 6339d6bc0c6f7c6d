package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import kotlinx.datetime.LocalDate

/**
 * Línea de pedido sugerida para reabastecer una presentación específica de un producto.
 *
 * La cantidad se expresa en la unidad de compra de la presentación [presentacion];
 * [unidadesBase] la normaliza a unidades base para poder sumar líneas hacia un total.
 *
 * @property proveedorId Identificador del proveedor de esta línea. Null si la línea no tiene
 *   proveedor asignado.
 * @property proveedor Proveedor de esta presentación.
 * @property visitaFrecuencia Etiqueta legible de la frecuencia con la que este proveedor visita
 *   el local (p. ej. "Cada 2 días", "Lunes, Viernes"). Null si el proveedor no la configuró.
 * @property proximaVisita Fecha en la que llegará el PRÓXIMO pedido.
 * @property siguienteVisita Fecha de la SIGUIENTE visita del proveedor (la visita después de
 *   [proximaVisita]).
 * @property diasHorizonte Días que debe durar la cantidad pedida: de [proximaVisita] a la
 *   [siguienteVisita].
 * @property presentacion Etiqueta de la presentación (p. ej. "Pack 6", "Unidad").
 * @property factor Unidades base por una unidad de esta presentación.
 * @property disponible Unidades en stock hoy, en unidades base. Null si no se conoce.
 * @property disponibleEstimado true si [disponible] es una estimación en vez de un conteo exacto
 *   actual.
 * @property cantidadPresentacion Unidades de la presentación a pedir; null si no se calcula.
 * @property unidadesBase Unidades base que aporta la [cantidadPresentacion].
 * @property proyeccion Proyección simulada del inventario a la fecha de llegada, o null si no
 *   se proyecta.
 */
data class PedidoSugerido(
    val proveedorId: Long?,
    val proveedor: String,
    val visitaFrecuencia: String?,
    val proximaVisita: LocalDate,
    val siguienteVisita: LocalDate,
    val diasHorizonte: Int,
    val presentacion: String,
    val factor: Double,
    val disponible: Double?,
    val disponibleEstimado: Boolean,
    val cantidadPresentacion: Double?,
    val unidadesBase: Double,
    val proyeccion: Proyeccion?
)
