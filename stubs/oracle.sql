-- Stand-in for the Oracle database server: gives PostgreSQL what the report code expects of
-- Oracle. Load it before src/main/sql/dreport.sql.
CREATE SCHEMA IF NOT EXISTS DREPORT;

DO $$ BEGIN
  CREATE DOMAIN BLOB AS BYTEA;
EXCEPTION WHEN duplicate_object THEN NULL;
END $$;

CREATE OR REPLACE FUNCTION EMPTY_BLOB() RETURNS BLOB AS $$ SELECT ''::BYTEA::BLOB $$ LANGUAGE SQL;

CREATE OR REPLACE VIEW DUAL AS SELECT 'X'::VARCHAR AS DUMMY;

-- The host application's key function: the next value of the named sequence.
CREATE OR REPLACE FUNCTION CO_GET_KEYS(p_name VARCHAR, p_count NUMERIC, p_owner VARCHAR, p_size NUMERIC)
  RETURNS NUMERIC AS $$ SELECT nextval(p_name::REGCLASS)::NUMERIC $$ LANGUAGE SQL;

CREATE OR REPLACE FUNCTION DREPORT.CO_GET_KEYS(p_name VARCHAR, p_count NUMERIC, p_owner VARCHAR, p_size NUMERIC)
  RETURNS NUMERIC AS $$ SELECT nextval(('DREPORT.' || p_name)::REGCLASS)::NUMERIC $$ LANGUAGE SQL;
