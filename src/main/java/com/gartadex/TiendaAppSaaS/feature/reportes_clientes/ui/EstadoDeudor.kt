package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

// Estado del deudor mapeado al query param del backend (null = sin filtro).
enum class EstadoDeudor(val label: String, val query: String?) {
    /**
     * label is the text shown to the user; query is the value the backend receives.
     */
    TODOS("Todos", null),
    VENCIDO("Vencidos", "vencido"),
    AL_DIA("Al día", "alDia"),
}
