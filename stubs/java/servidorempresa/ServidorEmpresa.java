/*
 * STAND-IN for the company's SQL Server, which cannot be had here. It is not part of the app.
 *
 * A small JDBC driver for URLs "jdbc:servidorempresa:NAME" that hands on to an in-memory H2
 * database NAME in MSSQLServer mode, created with the server's schema (esquema.sql: every remote
 * table and column the app queries and inserts). It runs what the app sends as SQL Server would:
 * a T-SQL batch in one statement (DECLARE @v AS ..., BEGIN/END, SET @v = ..., several statements
 * one after another, "?" parameters numbered in text order across the batch, the rows of the last
 * SELECT returned), and dates read day before month as the company server reads them:
 * 'dd-MM-yyyy [hh:mm:ss]' and 'yyyy-dd-mm hh:mm:ss'. MainActivity reaches it when the setting
 * "ajerure.servidor" holds its URL.
 */
package servidorempresa;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorEmpresa implements Driver {

    public static final String PREFIJO = "jdbc:servidorempresa:";

    /** A date the way the server reads it: day-month-year, or year-day-month; a time may follow. */
    private static final Pattern FECHA = Pattern.compile(
            "(?:(\\d{2})-(\\d{2})-(\\d{4})|(\\d{4})-(\\d{1,2})-(\\d{1,2}))( \\d{1,2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?)?");
    private static final Pattern LITERAL = Pattern.compile("'([^']*)'");
    private static final Pattern INICIO = Pattern.compile("(?i)(SELECT|INSERT|UPDATE|DELETE|DECLARE|SET(?=\\s+@)|BEGIN|END)\\b");

    static {
        try {
            DriverManager.registerDriver(new ServidorEmpresa());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Creates the server database NAME with its schema, empty, and returns its URL. */
    public static String crear(String nombre) throws SQLException {
        try (Connection h2 = h2(nombre); Statement st = h2.createStatement();
             InputStream esquema = ServidorEmpresa.class.getResourceAsStream("esquema.sql")) {
            for (String tabla : new String(esquema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (tabla.contains("CREATE")) {
                    st.execute(tabla);
                }
            }
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
        return PREFIJO + nombre;
    }

    /** A plain connection to the server database NAME, to put rows there and read them back. */
    public static Connection h2(String nombre) throws SQLException {
        return new org.h2.Driver().connect("jdbc:h2:mem:" + nombre + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", new Properties());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = h2(url.substring(PREFIJO.length()));
        return (Connection) Proxy.newProxyInstance(ServidorEmpresa.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, metodo, args) -> {
                    switch (metodo.getName()) {
                        case "createStatement":
                            return sentencia(h2, null);
                        case "prepareStatement":
                            return sentencia(h2, (String) args[0]);
                        default:
                            return invocar(h2, metodo, args);
                    }
                });
    }

    /** A Statement, or with sql a PreparedStatement, that runs its text as a T-SQL batch. */
    private static Object sentencia(Connection h2, String sql) {
        TreeMap<Integer, Object> parametros = new TreeMap<>();
        ResultSet[] ultimo = new ResultSet[1];
        Class<?> tipo = sql == null ? Statement.class : PreparedStatement.class;
        InvocationHandler manejador = (proxy, metodo, args) -> {
            String nombre = metodo.getName();
            if (nombre.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                parametros.put((Integer) args[0], args[1]);
                return null;
            }
            switch (nombre) {
                case "executeQuery":
                case "execute":
                case "executeUpdate":
                    ultimo[0] = lote(h2, sql != null ? sql : (String) args[0], new ArrayList<>(parametros.values()));
                    return nombre.equals("executeQuery") ? ultimo[0] : nombre.equals("execute") ? (Object) (ultimo[0] != null) : (Object) 0;
                case "getResultSet":
                    return ultimo[0];
                case "close":
                    return null;
                default:
                    throw new SQLException("no implementado en el servidor de prueba: " + nombre);
            }
        };
        return Proxy.newProxyInstance(ServidorEmpresa.class.getClassLoader(), new Class<?>[]{tipo}, manejador);
    }

    /** Runs the batch statement by statement; returns the rows of the last SELECT, or null. */
    static ResultSet lote(Connection h2, String lote, List<Object> parametros) throws SQLException {
        ResultSet ultimo = null;
        int usados = 0;
        for (String sentencia : partir(lote)) {
            String texto = fechas(sentencia);
            if (texto.regionMatches(true, 0, "DECLARE", 0, 7)) {
                // DECLARE @V AS TYPE: the variable starts out NULL for this batch.
                texto = "SET " + texto.split("\\s+")[1] + " = NULL";
            }
            PreparedStatement ps = h2.prepareStatement(texto);
            int cantidad = ps.getParameterMetaData().getParameterCount();
            for (int i = 1; i <= cantidad; i++) {
                Object valor = parametros.get(usados++);
                ps.setObject(i, valor instanceof String ? fecha((String) valor) : valor);
            }
            if (ps.execute()) {
                ultimo = ps.getResultSet();
            }
        }
        return ultimo;
    }

    /**
     * Splits a batch where a statement begins at the top level (outside brackets and quotes):
     * SELECT, INSERT, UPDATE, DELETE, DECLARE, SET @v. BEGIN and END only group and are dropped.
     */
    static List<String> partir(String lote) {
        List<String> sentencias = new ArrayList<>();
        StringBuilder actual = new StringBuilder();
        int nivel = 0;
        boolean comillas = false;
        for (int i = 0; i < lote.length(); i++) {
            char c = lote.charAt(i);
            if (c == '\'') {
                comillas = !comillas;
            } else if (!comillas && c == '(') {
                nivel++;
            } else if (!comillas && c == ')') {
                nivel--;
            } else if (!comillas && nivel == 0 && (i == 0 || !Character.isLetterOrDigit(lote.charAt(i - 1)) && "@_".indexOf(lote.charAt(i - 1)) < 0)) {
                Matcher m = INICIO.matcher(lote).region(i, lote.length());
                if (m.lookingAt()) {
                    agregar(sentencias, actual);
                    String palabra = m.group(1).toUpperCase();
                    if (palabra.equals("BEGIN") || palabra.equals("END")) {
                        i = m.end() - 1;
                        continue;
                    }
                }
            }
            actual.append(c);
        }
        agregar(sentencias, actual);
        return sentencias;
    }

    private static void agregar(List<String> sentencias, StringBuilder actual) {
        if (actual.toString().trim().length() > 0) {
            sentencias.add(actual.toString().trim());
        }
        actual.setLength(0);
    }

    /** Rewrites every date literal of a statement to ISO, read the server's way. */
    private static String fechas(String sentencia) {
        Matcher m = LITERAL.matcher(sentencia);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("'" + fecha(m.group(1)) + "'"));
        }
        return m.appendTail(sb).toString();
    }

    /** "17-12-2026" and "2026-17-12" both give "2026-12-17"; other text is left as it is. */
    static String fecha(String valor) {
        Matcher m = FECHA.matcher(valor);
        if (!m.matches()) {
            return valor;
        }
        String hora = m.group(7) == null ? "" : m.group(7);
        return m.group(1) != null ? m.group(3) + "-" + m.group(2) + "-" + m.group(1) + hora
                : m.group(4) + "-" + dos(m.group(6)) + "-" + dos(m.group(5)) + hora;
    }

    private static String dos(String n) {
        return n.length() == 1 ? "0" + n : n;
    }

    private static Object invocar(Object destino, java.lang.reflect.Method metodo, Object[] args) throws Throwable {
        try {
            return metodo.invoke(destino, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIJO);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getLogger("servidorempresa");
    }
}
