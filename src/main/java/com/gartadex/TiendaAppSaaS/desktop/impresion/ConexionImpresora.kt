package com.gartadex.TiendaAppSaaS.desktop.impresion

/**
 * Destino de impresión: una cola de Windows, una impresora de red o un archivo.
 *
 * - [ColaWindows]: cola instalada en Windows, identificada por su nombre.
 * - [Red]: impresora accesible por host y puerto (9100 por omisión).
 * - [Archivo]: salida a archivo.
 */
sealed interface ConexionImpresora {

    /** Etiqueta corta para mostrar en listas. */
    val etiqueta: String

    data class ColaWindows(val nombre: String) : ConexionImpresora {
        /**
         * Every Windows queue shows the same label from SistemaImpresion rather than its nombre,
         * so lists need nombre to tell queues apart.
         */
        override val etiqueta: String get() = SistemaImpresion.etiquetaCola
    }

    data class Red(val host: String, val puerto: Int = 9100) : ConexionImpresora {
        override val etiqueta: String get() = "Red"
    }

    data object Archivo : ConexionImpresora {
        override val etiqueta: String get() = "Archivo"
    }
}
