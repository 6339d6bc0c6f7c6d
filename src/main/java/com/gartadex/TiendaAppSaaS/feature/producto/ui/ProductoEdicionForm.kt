/*
 * Holds the state of a product create/edit form, checks it locally and turns it into request
 * bodies for creating or updating a product. The companion factories build either a blank form for
 * a new product or one filled from an edit response. The edit factory also records the original
 * brand and supplier ids, so the update body can tell a removed link from one that never existed.
 * Both request builders force-unwrap departamentoId and categoriaId, so they throw unless validar
 * reported no department or category error. Service products drop stock and expiry settings, and
 * on creation also brand and supplier.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ValorPropiedadItemRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoEdicionResponse

/**
 * Every field is a val, so each change to the form is a new instance. Quantities such as
 * stockMinimo stay as raw text and only become numbers through cantidadONull when a request is
 * built.
 */
data class ProductoEdicionForm(
    val id: Long,
    val codigoInterno: String?,
    val esServicio: Boolean,
    val nombre: String,
    val mostrarNombreTicket: Boolean,
    val nombreFacturacion: String,
    val descripcion: String,
    val ubicacion: String,
    val etiquetas: List<String>,
    val controlaStock: Boolean,
    val stockMinimo: String,
    val nivelReposicion: String,
    val requiereVencimiento: Boolean,
    val unidadId: Long,
    val unidadNombre: String,
    /** Abreviatura de la unidad. */
    val unidadAbreviatura: String = "",
    val departamentoId: Long?,
    val departamentoNombre: String,
    val categoriaId: Long?,
    val categoriaNombre: String,
    val marcaId: Long?,
    val marcaNombre: String?,
    val proveedorId: Long?,
    val proveedorNombre: String?,
    val marcaOriginalId: Long?,
    val proveedorOriginalId: Long?,
    val errores: ProductoEdicionErrores = ProductoEdicionErrores(),
    val creando: Boolean = false,      // nuevo=true cuando se carga la pantalla para definir el producto
    val codigoAuto: Boolean = true,    // nuevo=true solo se usa en alta de producto, es seleccionar el botton para generar automaticamente el codigo
    val codigoManual: String = "",     // nuevo=se usa solo en alta de producto
    val precioAbierto: Boolean = false   // solo para servicios

) {
    /** Validación local de los campos del formulario. Devuelve los errores (vacíos = ok). */
    fun validar(): ProductoEdicionErrores {
        // Required-field messages get a trailing period only while creating. For example, a blank
        // name gives "El nombre es obligatorio." in the create screen and "El nombre es
        // obligatorio" when editing.
        val obligatorio = if (creando) "." else ""               // separación obligatorio vs recomendado
        // The code is normalised the same way aCrearRequest sends it, trimmed and uppercased, so
        // the check sees exactly the value that would be submitted.
        val codigo = codigoManual.trim().uppercase()
        // unidadId 0 is the "nothing selected" value that nuevo() starts with. Department and
        // category use null for the same purpose. The internal code and all aviso fields are only
        // evaluated while creating.
        return ProductoEdicionErrores(
            nombre = if (nombre.isBlank()) "El nombre es obligatorio$obligatorio" else null,
            unidad = if (unidadId == 0L) "Seleccione una unidad de medida$obligatorio" else null,
            departamento = if (departamentoId == null) "Seleccione un departamento$obligatorio" else null,
            categoria = if (categoriaId == null) "Seleccione una categoría$obligatorio" else null,
            codigoInterno = if (creando && !codigoAuto) {
                // Blank is tested first, so an empty manual code gets the "enter it or enable
                // auto" message instead of the format message. Regex.matches requires the whole
                // string to fit CODIGO_INTERNO_REGEX, not just a part of it.
                when {
                    codigo.isBlank() -> "Ingrese el código interno o active la generación automática."
                    !CODIGO_INTERNO_REGEX.matches(codigo) -> "Solo letras, números y guiones (3 a 15 caracteres)."
                    else -> null
                }
            } else null,
            // === Aviso NO bloqueante: solo se define la marca en el alta de producto ===
            avisoMarca = if (creando && !esServicio && marcaId == null) "No seleccionó una marca (opcional)." else null,
            avisoDescripcion = if (creando && descripcion.isBlank()) "Descripción vacía (se recomienda agregar una)." else null,
            avisoUbicacion = if (creando && ubicacion.isBlank()) "Ubicación vacía (ej: Estante A3)." else null,
            avisoEtiquetas = if (creando && etiquetas.isEmpty()) "No se ingresaron etiquetas." else null
        )
    }

    /** Cuerpo del alta a partir del formulario + valores dinámicos ya validados. */
    fun aCrearRequest(propiedades: List<ValorPropiedadItemRequest>): CrearProductoRequest =
        CrearProductoRequest(
            unidadMedidaId = unidadId,
            departamentoId = departamentoId!!,
            categoriaId = categoriaId!!,
            marcaId = if (esServicio) null else marcaId,
            proveedorPrincipalId = if (esServicio) null else proveedorId,
            nombre = nombre.trim(),
            nombreFacturacion = nombreFacturacionFinal(),
            descripcion = descripcion.trim().ifEmpty { null },
            codigoInterno = if (codigoAuto) null else codigoManual.trim().uppercase(),
            ubicacion = ubicacion.trim().ifEmpty { null },
            controlaStock = controlaStock && !esServicio,
            requiereVencimiento = requiereVencimiento && !esServicio,
            stockMinimo = if (esServicio) null else cantidadONull(stockMinimo),
            nivelReposicion = if (esServicio) null else cantidadONull(nivelReposicion),
            etiquetas = etiquetas.joinToString(",").ifEmpty { null },
            tipoProducto = if (esServicio) "SERVICIO" else "BIEN",
            precioAbierto = esServicio && precioAbierto,
            propiedades = propiedades.ifEmpty { null }
        )

    /**
     * Nombre de facturación a enviar al backend.
     *  - El usuario cargó uno propio     → se manda ese.
     *  - El usuario lo dejó en blanco    → se manda el nombre del producto.
     *  Siempre recortado y limitado a 150 caracteres.
     */
    private fun nombreFacturacionFinal(): String =
        nombreFacturacion.trim().ifEmpty { nombre.trim() }.take(150)

    /**
     * Builds the update body. Unlike aCrearRequest, it always sends the current marcaId and
     * proveedorId, even for services, and sends no internal code or product type. Empty quantities
     * become Decimal.ZERO instead of null.
     */
    fun aRequest(): ActualizarProductoRequest {
        // Example: the product was loaded with brand 7 and the user cleared it, so marcaId is null
        // and marcaOriginalId is 7, which makes quitarMarca true. If the product never had a
        // brand, both are null and the flag stays false. A null marcaId alone therefore does not
        // clear anything.
        val quitarMarca = marcaId == null && marcaOriginalId != null
        val quitarProveedor = proveedorId == null && proveedorOriginalId != null
        return ActualizarProductoRequest(
            unidadMedidaId = unidadId,
            departamentoId = departamentoId!!,
            categoriaId = categoriaId!!,
            marcaId = marcaId,
            proveedorPrincipalId = proveedorId,
            // desvinculó uno que antes tenía ⇒ para el backend
            limpiarMarca = quitarMarca,
            limpiarProveedorPrincipal = quitarProveedor,
            nombre = nombre.trim(),
            nombreFacturacion = nombreFacturacionFinal(),
            descripcion = descripcion.trim().ifEmpty { null },
            ubicacion = ubicacion.trim().ifEmpty { null },
            controlaStock = controlaStock && !esServicio,
            requiereVencimiento = requiereVencimiento && !esServicio,
            stockMinimo = cantidadONull(stockMinimo) ?: Decimal.ZERO,
            nivelReposicion = cantidadONull(nivelReposicion) ?: Decimal.ZERO,
            etiquetas = etiquetas.joinToString(",").ifEmpty { null }
        )
    }

    /**
     * The factories only differ in starting state. nuevo() sets creando and leaves codigoAuto at
     * its default of true, while desde() keeps creando false, so creation-only checks and warnings
     * stay off.
     */
    companion object {
        /**
         * A blank product starts with stock control and expiry tracking on and unidadId 0.
         * Validation flags the unit until the user picks one.
         */
        fun nuevo() = ProductoEdicionForm(
            id = 0L,
            codigoInterno = null,
            esServicio = false,
            nombre = "",
            mostrarNombreTicket = false,
            nombreFacturacion = "",
            descripcion = "",
            ubicacion = "",
            etiquetas = emptyList(),
            controlaStock = true,
            stockMinimo = "",
            nivelReposicion = "",
            requiereVencimiento = true,
            unidadId = 0L,
            unidadNombre = "",
            departamentoId = null,
            departamentoNombre = "",
            categoriaId = null,
            categoriaNombre = "",
            marcaId = null,
            marcaNombre = null,
            proveedorId = null,
            proveedorNombre = null,
            marcaOriginalId = null,
            proveedorOriginalId = null,
            creando = true
        )

        /**
         * The billing name is cleared when it equals the product name, and nombreFacturacionFinal
         * fills it back from nombre on save. Tags are split on commas, trimmed and emptied of
         * blanks, so "a, ,b" becomes ["a","b"]. Zero quantities show as empty text, and aRequest
         * sends Decimal.ZERO again for empty text. Department or category 0 becomes null so
         * validation flags it. The original brand and supplier ids are copied from the same
         * response fields as the current ones, so the removal flags start out false.
         */
        fun desde(r: ProductoEdicionResponse) = ProductoEdicionForm(
            id = r.id,
            codigoInterno = r.codigoInterno,
            esServicio = r.tipoProducto.equals("SERVICIO", ignoreCase = true),
            nombre = r.nombre,
            mostrarNombreTicket = true, // siempre es verdadero
            // Se muestra SOLO si difiere del nombre.
            nombreFacturacion = if (r.nombreFacturacion.isNullOrBlank() || r.nombreFacturacion == r.nombre) "" else r.nombreFacturacion.orEmpty(),
            descripcion = r.descripcion.orEmpty(),
            ubicacion = r.ubicacion.orEmpty(),
            etiquetas = r.etiquetas.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() },
            controlaStock = r.controlaStock,
            // limpiamos si trae 0.
            stockMinimo = r.stockMinimo?.takeIf { it.signum() != 0 }?.sinCeros() ?: "",
            nivelReposicion = r.nivelReposicion?.takeIf { it.signum() != 0 }?.sinCeros() ?: "",
            requiereVencimiento = r.requiereVencimiento,
            unidadId = r.unidadMedidaBaseId,
            unidadNombre = r.unidadMedidaBaseNombre,
            unidadAbreviatura = r.unidadMedidaBaseAbreviatura.orEmpty(),
            departamentoId = r.departamentoId.takeIf { it != 0L },
            departamentoNombre = r.departamentoNombre,
            categoriaId = r.categoriaId.takeIf { it != 0L },
            categoriaNombre = r.categoriaNombre,
            marcaId = r.marcaId,
            marcaNombre = r.marcaNombre,
            proveedorId = r.proveedorPrincipalId,
            proveedorNombre = r.proveedorPrincipalNombre,
            marcaOriginalId = r.marcaId,
            proveedorOriginalId = r.proveedorPrincipalId
        )
    }
}
