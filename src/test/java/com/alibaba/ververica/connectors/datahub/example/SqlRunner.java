package com.alibaba.ververica.connectors.datahub.example;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.api.TableResult;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;

/**
 * Runs the statements of a .sql file (args[0]; statements end with ';' at a line end) in a local
 * streaming TableEnvironment: prints the rows of queries and waits for INSERT jobs to finish.
 * Further args name=value replace ${name} in the file.
 */
public class SqlRunner {

    public static void main(String[] args) throws Exception {
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        String sql = new String(Files.readAllBytes(Paths.get(args[0]))).replaceAll("(?m)^\\s*--.*$", "");
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            sql = sql.replace("${" + kv[0] + "}", kv[1]);
        }
        for (String statement : sql.split("(?m);\\s*$")) {
            if (statement.isBlank()) {
                continue;
            }
            System.out.println("> " + statement.trim());
            TableResult result = env.executeSql(statement);
            if (result.getJobClient().isEmpty()) {
                continue;
            }
            if (statement.trim().toUpperCase().startsWith("INSERT")) {
                result.await();
                System.out.println("INSERT job finished");
            } else {
                try (CloseableIterator<Row> rows = result.collect()) {
                    rows.forEachRemaining(System.out::println);
                }
            }
        }
    }
}
