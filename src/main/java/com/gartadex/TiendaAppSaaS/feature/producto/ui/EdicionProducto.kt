package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

/**
 * Estado del formulario de crear/editar producto.
 *
 * [original] guarda los valores con los que se cargó el formulario y [form] los actuales.
 * Los catálogos son listas cargadas a demanda; `catalogosCargando` indica
 * qué carga está en curso.
 *
 * @property creando true = crear producto; false = editar existente.
 * @property form valores actuales del formulario.
 * @property original Valores con los que se cargó (para detectar cambios).
 * @property cargando indica la carga inicial del producto.
 * @property errorCarga mensaje si falla la carga inicial.
 * @property guardando indica si hay un guardado en curso.
 * @property errorGuardar mensaje global del último intento fallido de guardado.
 * @property catalogosError mensaje por catálogo que falló su carga.
 * @property auditoria Información de auditoría del producto.
 * @property proveedoresCargados indica si la carga del catálogo de proveedores terminó, para que la
 * advertencia de proveedor inactivo no aparezca antes de conocer la lista.
 * @property errorToken contador de errores.
 */
data class EdicionProducto(
    val productoId: Long,
    val creando: Boolean = false,
    val form: ProductoEdicionForm? = null,
    val original: ProductoEdicionForm? = null,

    val cargando: Boolean = true,
    val errorCarga: String? = null,
    val guardando: Boolean = false,
    val errorGuardar: String? = null,

    val departamentos: List<DepartamentoFiltroResponse> = emptyList(),
    val categorias: List<CategoriaFiltroResponse> = emptyList(),
    /** Departamento cuyas categorías están en [categorias]. */
    val categoriasDepartamentoId: Long? = null,
    val marcas: List<MarcaComboResponse> = emptyList(),
    val proveedores: List<ProveedorSelectorResponse> = emptyList(),

    val catalogosCargando: Set<CatalogoEdicion> = emptySet(),
    val catalogosError: Map<CatalogoEdicion, String> = emptyMap(),

    /** Valores editables de los atributos de la categoría actual. */
    val atributos: List<AtributoEdicion> = emptyList(),
    /** Snapshot de [atributos] tal como se cargaron; con [atributos] detecta cambios en ellos. */
    val atributosBase: List<AtributoEdicion> = emptyList(),
    /** Categoría para la que se resolvieron [atributos]. */
    val atributosCategoriaId: Long? = null,
    val atributosCargando: Boolean = false,
    /** Mensaje si falla la carga de atributos. */
    val atributosError: String? = null,
    /** false mientras no se ha tomado el snapshot de atributos; hasta entonces no se comparan cambios. */
    val atributosCargados: Boolean = false,

    val auditoria: ProductoEdicionResponse? = null,
    val proveedoresCargados: Boolean = false,

    val errorToken: Int = 0,
) {
    /** Hay cambios respecto del snapshot inicial. Los errores de validación del form no cuentan. */
    val hayCambios: Boolean
        get() {
            // While form or original is null, for example during the initial load or after it
            // fails, nothing counts as a change, not even edited attributes, because this returns
            // before atributosCambiaron is checked.
            val f = form ?: return false
            val o = original ?: return false
            // Only the current form's errors are reset before comparing. Validation messages alone
            // count as no change only if original also holds an empty ProductoEdicionErrores.
            val formCambio = f.copy(errores = ProductoEdicionErrores()) != o
            // Attribute edits count separately from the form, and only once atributosCargados is
            // true. A form with no field changes still counts as changed if an attribute differs
            // from atributosBase.
            return formCambio || atributosCambiaron
        }

    /** true si alguno de los atributos se modificó respecto del snapshot. Si el snapshot aún no está
     *  cargado no hay con qué comparar y no se considera cambio. */
    val atributosCambiaron: Boolean get() = atributosCargados && atributos != atributosBase

    /**
     * `true` si el producto tiene asignado un proveedor que no aparece en [proveedores]. Solo se
     * evalúa una vez cargado el catálogo ([proveedoresCargados]); antes no se advierte nada.
     */
    val proveedorInactivo: Boolean
        get() = proveedoresCargados &&
            form?.proveedorId != null &&
            proveedores.none { it.id == form.proveedorId }
}
