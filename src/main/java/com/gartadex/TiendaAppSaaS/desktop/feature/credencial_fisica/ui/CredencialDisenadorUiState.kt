package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CamposCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialContenido
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayoutFactory
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.EstiloCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TamanoCredencial
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja

import java.awt.image.BufferedImage

/**
 * Estado del diseñador de credenciales.
 *
 * - [contenido] es el modelo que reciben los renderizadores.
 * - [layoutEfectivo] es el layout con el que se pinta la credencial: el lienzo propio si existe,
 *   o el construido desde el estilo rápido + campos + [tamano].
 */
data class CredencialDisenadorUiState(
    // Datos de la persona
    val identificador: String = "",
    val nombre: String = "",
    val cargo: String = "",
    val departamento: String = "",
    val codigo: String = "",
    val empresaNombre: String = "",
    val qrContent: String = "",
    val fechaGeneracion: String = "",

    // Personalización
    val roles: List<String> = emptyList(),
    val rolesSeleccionados: Set<String> = emptySet(),
    val foto: BufferedImage? = null,
    val logo: BufferedImage? = null,
    /** URL del logo de la empresa (si la hubiera). */
    val logoUrl: String? = null,
    /** Indica que se está descargando el logo de la empresa. */
    val descargandoLogo: Boolean = false,
    val colorMarca: Int? = null,
    val estilo: EstiloCredencial = EstiloCredencial.CORPORATIVA,
    val campos: CamposCredencial = CamposCredencial(),
    val tamano: TamanoCredencial = TamanoCredencial.CR80_VERTICAL,
    val tamanoHoja: TamanoHoja = TamanoHoja.CARTA,
    val guiasCorte: Boolean = false,
    val textoLibre: String = "",

    // Diseño libre (plantilla). `null` = sin plantilla propia (se usa el estilo rápido + tamaño).
    val diseno: CredencialLayout? = null,
    /** Nombre visible de la plantilla en edición. */
    val nombrePlantilla: String = "",
    /** UUID de la plantilla si ya fue guardada; `null` si no. */
    val uuidPlantilla: String? = null,
    // Último estado GUARDADO (snapshot) → para detectar cambios pendientes.
    val disenoGuardado: CredencialLayout? = null,
    val nombreGuardado: String = "",
    /** Indica que se esta guardando la plantilla. */
    val guardandoPlantilla: Boolean = false,
    /** Indica que se esta sincronizando la biblioteca de plantillas. */
    val sincronizandoPlantillas: Boolean = false,

    // Resultado / progreso
    val estado: EstadoCredencial = EstadoCredencial.Idle,
) {
    /**
     * Takes the first letter of the first two words, uppercased: "ana maría lópez" gives "AM",
     * "luis" gives "L"; an empty or blank nombre yields "?".
     */
    val iniciales: String get() = buildString {
        val partes = nombre.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        partes.getOrNull(0)?.firstOrNull()?.let { append(it.uppercaseChar()) }
        partes.getOrNull(1)?.firstOrNull()?.let { append(it.uppercaseChar()) }
    }.ifBlank { "?" }

    /** Layout generado por el estilo rápido + tamaño + campos (sin plantilla custom). */
    val layoutPreset: CredencialLayout
        get() = CredencialLayoutFactory.construir(estilo, campos, tamano)

    /**
     * Layout que efectivamente se usa para previsualizar/renderizar: el lienzo propio si existe,
     * o el preset en caso contrario. El [tamano] siempre manda sobre las medidas.
     */
    val layoutEfectivo: CredencialLayout
        get() = (diseno?.copy(tamano = tamano)) ?: layoutPreset

    /**
     * Every template-related check (contenido, hayCambiosPlantilla) branches on this, so clearing
     * diseno switches back to preset mode.
     */
    val tieneDisenoCustom: Boolean get() = diseno != null

    /**
     * El layout que se guardaría en una plantilla con el estado ACTUAL: el lienzo con el texto
     * libre y si se muestra el nombre completo. null si todavía no hay lienzo.
     */
    val layoutParaGuardar: CredencialLayout?
        get() = diseno?.let {
            // Since diseno is non-null here, layoutEfectivo is the canvas with the current tamano,
            // so the saved layout also records the size; textoLibre and mostrarNombreCompleto come
            // from the state, not from the canvas.
            layoutEfectivo.copy(
                textoLibre = textoLibre,
                nombreCompleto = campos.mostrarNombreCompleto,
            )
        }

    /**
     * Hay ediciones pendientes sin guardar: el lienzo o el texto cambiaron respecto al último
     * guardado, o cambió el nombre de la plantilla.
     */
    val hayCambiosPlantilla: Boolean
        get() = tieneDisenoCustom && (layoutParaGuardar != disenoGuardado || nombrePlantilla.trim() != nombreGuardado)

    /** Contenido que alimenta los renderizadores. */
    val contenido: CredencialContenido
        get() {
            val nombreMostrar = if (campos.mostrarNombreCompleto) nombre else nombreCorto(nombre)
            // Keeps the order of roles, not of the set; selected entries absent from roles are
            // dropped. For example, ["Admin", "Ventas"] becomes "Admin  /  Ventas", and no
            // selection gives "".
            val rolesEfectivos = roles.filter { it in rolesSeleccionados }
            val fotoVisible = when {
                // With a custom canvas the photo is passed even when mostrarFoto or usarFotoReal
                // are off.
                tieneDisenoCustom -> foto           // La plantilla decide el uso
                campos.mostrarFoto && campos.usarFotoReal -> foto
                else -> null
            }

            // Si hay plantilla personalizada, siempre se pasa el logo.
            val logoVisible = when {
                // The logo goes through whenever a canvas exists, ignoring mostrarLogo.
                tieneDisenoCustom -> logo
                campos.mostrarLogo -> logo          // En modo preset depende del campo "mostrar logo"
                else -> null
            }

            return CredencialContenido(
                nombre = nombreMostrar,
                iniciales = iniciales,
                cargo = cargo,
                departamento = departamento,
                rol = rolesEfectivos.joinToString("  /  "),
                codigo = codigo,
                empresaNombre = empresaNombre,
                qrContent = qrContent,
                fechaGeneracion = fechaGeneracion,
                textoLibre = textoLibre,
                foto = fotoVisible,
                logo = logoVisible,
            )
        }

    /**
     * The literal exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps the same 32 bits
     * as a negative Int. It is used only when colorMarca is null.
     */
    val colorEfectivo: Int get() = colorMarca ?: 0xFF6650A4.toInt()
    val hayFotoDisponible: Boolean get() = foto != null
    val hayLogo: Boolean get() = logo != null
    /** Hay URL de logo pero el logo aún no se descargó. */
    val puedeDescargarLogo: Boolean get() = logo == null && !logoUrl.isNullOrBlank()
    val trabajando: Boolean get() = estado is EstadoCredencial.Trabajando
}
