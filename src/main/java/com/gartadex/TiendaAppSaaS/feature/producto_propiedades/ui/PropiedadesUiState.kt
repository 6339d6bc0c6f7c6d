/*
 * Holds the product-property screen state: loaded list, search and type filters, detail panel with
 * options, create/edit form, and delete and in-use flags. itemsFiltrados is recomputed from items,
 * busqueda and filtroTipo on every read. toForm turns a server property into form values, and
 * parseOpciones splits typed text into uppercase option names.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad

data class PropiedadesUiState(
  // Listado
  val items: List<PropiedadProductoResponse> = emptyList(),
  val cargado: Boolean = false,
  val isLoading: Boolean = false,
  val error: String? = null,

  // Filtros (búsqueda + filtro por tipo)
  val busqueda: String = "",
  val filtroTipo: TipoDatoPropiedad? = null,

  // Panel
  val panelMode: PropiedadPanelMode = PropiedadPanelMode.NONE,
  val selectedId: Long? = null,
  val propiedad: PropiedadProductoResponse? = null,
  val opciones: List<PropiedadOpcionResponse> = emptyList(),
  val isLoadingDetalle: Boolean = false,
  val detalleError: String? = null,
  val isOpcionSubmitting: Boolean = false,

  // CRUD propiedad
  val form: PropiedadFormState = PropiedadFormState(),
  val isSubmitting: Boolean = false,
  val formError: String? = null,
  val cambiandoEstadoId: Long? = null,

  // Eliminación
  val verificandoUsoId: Long? = null,
  val confirmarEliminarFisico: PropiedadProductoResponse? = null,
  val eliminandoFisico: Boolean = false,
  val eliminarFisicoError: String? = null,

  // Bloqueo por uso
  val enUso: PropiedadEnUso? = null,
  val mostrarPermisoDenegado: Boolean = false,
) {
  // Filtra por texto (nombre, tipo o unidad de medida) y por tipo de dato.
  val itemsFiltrados: List<PropiedadProductoResponse>
    get() {
      // Trimming and lowercasing once makes matching case-insensitive; a blank search keeps every
      // item.
      val q = busqueda.trim().lowercase()
      return items.filter { p ->
        val tipo = TipoDatoPropiedad.fromWire(p.tipoDato)
        // Type text uses the enum label when the wire value is known, else the raw tipoDato, and a
        // null unit compares as empty; for example, searching "cm" matches unidadMedida "CM".
        val txt = q.isEmpty() ||
          p.nombre.lowercase().contains(q) ||
          (tipo?.label ?: p.tipoDato).lowercase().contains(q) ||
          (p.unidadMedida ?: "").lowercase().contains(q)
        // An unrecognised tipoDato yields a null tipo, so that item is hidden whenever filtroTipo
        // is set.
        txt && (filtroTipo == null || tipo == filtroTipo)
      }
    }
}

/**
 * Nullable flags get defaults: esFiltrable and estado count as true unless explicitly false,
 * generaVariante only when exactly true; an unknown type becomes TEXTO and a blank icon becomes
 * null.
 */
fun PropiedadProductoResponse.toForm(): PropiedadFormState = PropiedadFormState(
    nombre = nombre,
    tipoDato = TipoDatoPropiedad.fromWire(tipoDato) ?: TipoDatoPropiedad.TEXTO,
    unidadMedida = unidadMedida.orEmpty(),
    icono = icono?.takeIf { it.isNotBlank() },
    esFiltrable = esFiltrable != false,
    generaVariante = generaVariante == true,
    activo = estado != false,
)

/** "rojo, Azul\nVERDE" → ["ROJO", "AZUL", "VERDE"]. */
fun parseOpciones(input: String): List<String> =
    input.split(',', '\n')
        .map { it.trim().uppercase() }
        .filter { it.isNotEmpty() }
